/*
 * Stand-in for the Facebook Audience Network SDK, an outside ad service that is not served here.
 * It shows no ads and makes no network call: see README.
 */
package com.facebook.ads;

public class AdSize {
    /**
     * This is the only size here, unlike the SDK, which has others such as BANNER_HEIGHT_90.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** The banner's height in dp. */
    public int getHeight() {
        return height;
    }
}
