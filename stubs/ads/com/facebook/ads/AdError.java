/*
 * Stand-in for the Audience Network ads SDK's error (see InterstitialAd).
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
