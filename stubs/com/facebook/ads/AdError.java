/*
 * Stand-in for the Facebook Audience Network SDK, an outside ad service that is not served here.
 * It shows no ads and makes no network call: see README.
 */
package com.facebook.ads;

/**
 * This stub has no members, unlike the SDK's AdError, which carries an error code and message.
 */
public class AdError {
}
