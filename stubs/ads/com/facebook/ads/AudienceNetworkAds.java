/*
 * Stand-in for the Audience Network ads SDK, which is not rebuilt here: initializing does nothing.
 */
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
