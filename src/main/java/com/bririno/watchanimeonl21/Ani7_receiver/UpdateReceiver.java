/*
 * A broadcast receiver whose onReceive does nothing with the delivered intent.
 */
package com.bririno.watchanimeonl21.Ani7_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
