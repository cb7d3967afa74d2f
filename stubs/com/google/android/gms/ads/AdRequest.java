/*
 * Stand-in for Google Mobile Ads' AdRequest (not served by a public registry): an empty request
 * made by its Builder, which is all the app asks of it.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
