/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), an outside ad service that is not served here.
 * It shows no ads and makes no network call: see README.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
