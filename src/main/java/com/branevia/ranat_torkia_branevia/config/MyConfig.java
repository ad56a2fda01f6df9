/*
 * Holds app-wide constants: the address the more-apps list is fetched from, and the tap counts at
 * which each ad network's interstitial is shown.
 */
package com.branevia.ranat_torkia_branevia.config;

public class MyConfig {

    /**
     * The JSON array of apps that the more-apps screen shows. Here it points at this machine, where
     * stubs/apps-server is served (see README).
     */
    public static final String URL_APPS_JSON = "http://127.0.0.1:18080/apps.json";

    /**
     * The row taps on which an interstitial shows, counted from the start of the process. Boxed,
     * since MainActivity looks the count up with Arrays.asList(..).contains(clickCount).
     */
    public static final Integer[] DISPLAY_INTERSTITIEL_FACEBOOK_IF_CLICK_EQUAL = {3, 10, 20};
    /**
     * None of these counts is also in the Facebook array, so no single tap count matches both.
     */
    public static final Integer[] DISPLAY_INTERSTITIEL_ADMOB_IF_CLICK_EQUAL = {6, 15, 25};
}
