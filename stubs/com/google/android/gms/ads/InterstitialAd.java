/*
 * Stand-in for Google Mobile Ads' InterstitialAd (not served by a public registry): only the
 * members the app calls. It never loads or shows an ad, so isLoaded() stays false.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Never called back: no ad ever loads. */
    public void setAdListener(AdListener adListener) {
    }

    /** No ad network is reached: the request is dropped and the listener never hears of it. */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing here; the SDK's show() displays a loaded ad.
     */
    public void show() {
    }
}
