/*
 * Stores the running Application in a static field during onCreate so that code without a Context
 * can reach it, and owns the single Volley request queue that all network calls go through.
 */
package com.branevia.ranat_torkia_branevia.application;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class StarterApplication extends Application {

    private static StarterApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Returns null if it is called before the application's onCreate has run.
     */
    public static StarterApplication getInstance() {
        return instance;
    }

    /**
     * One Volley queue serves the whole app. It is made on first use.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            // Built on the application context, so the queue never keeps an activity alive.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }
}
