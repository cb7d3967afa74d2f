/*
 * Stand-in for Google Mobile Ads' AdListener (not served by a public registry): the one callback
 * the app overrides. The stand-in InterstitialAd never loads, so it is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
