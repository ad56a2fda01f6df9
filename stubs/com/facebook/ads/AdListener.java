/*
 * Stand-in for the Facebook Audience Network SDK, an outside ad service that is not served here.
 * It shows no ads and makes no network call: see README.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
