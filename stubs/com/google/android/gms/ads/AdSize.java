/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), an outside ad service that is not served here.
 * It shows no ads and makes no network call: see README.
 */
package com.google.android.gms.ads;

public class AdSize {
    /** On a phone a smart banner is 50 dp high and as wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** The banner's height in dp. */
    public int getHeight() {
        // The stub always gives 50, unlike the SDK, where a smart banner is also 32 dp in phone
        // landscape and 90 dp on tablets.
        return height;
    }
}
