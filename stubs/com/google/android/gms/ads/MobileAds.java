/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), an outside ad service that is not served here.
 * It shows no ads and makes no network call: see README.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    /**
     * This stub does nothing, unlike the SDK, which starts its ad services here.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
