/*
 * Wraps one private SharedPreferences file with typed getters and setters for two ints. Each
 * setter writes through apply, and each getter returns 0 when its key was never written.
 */
package com.branevia.ranat_torkia_branevia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The values the app keeps across starts: the last ringtone played and how often the app was used.
 */
public class MyPreferences {

    private static final String PREFERENCES_NAME = "ringtones_preferences";
    private static final String KEY_LAST_RINGTONE = "last_ringtone";
    private static final String KEY_INC_USE_APP = "inc_use_app";

    private SharedPreferences preferences;

    public MyPreferences(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public int getLastRingtone() {
        // On a fresh install this is position 0, the first row.
        return preferences.getInt(KEY_LAST_RINGTONE, 0);
    }

    public void setLastRingtone(int position) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // following get already sees the new value.
        preferences.edit().putInt(KEY_LAST_RINGTONE, position).apply();
    }

    public int getIncUseApp() {
        return preferences.getInt(KEY_INC_USE_APP, 0);
    }

    /**
     * Stores the count exactly as given; incrementing it is up to the caller.
     */
    public void setIncUseApp(int count) {
        preferences.edit().putInt(KEY_INC_USE_APP, count).apply();
    }
}
