/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), an outside ad service that is not served here.
 * It shows no ads and makes no network call: see README.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
