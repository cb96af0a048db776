/*
 * Stand-in for the Audience Network ads SDK's ad type (see InterstitialAd).
 */
package com.facebook.ads;

public interface Ad {
}
