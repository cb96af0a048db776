/*
 * An empty base receiver: onReceive does nothing here, so any reaction lives in a subclass that
 * overrides it.
 */
package com.bririno.watchanimeonl21.common_Ani7.threadpool_anima;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "sendBroadcastComplete" broadcast of finished downloads. The screens subclass it to
 * tell the user; by itself it does nothing.
 */
public class ThreadPoolMangaReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
