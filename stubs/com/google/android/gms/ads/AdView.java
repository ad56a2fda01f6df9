/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), an outside ad service that is not served here.
 * It shows no ads and makes no network call: see README.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner: an empty view of its size's height. loadAd serves a blank ad, reported loaded to the
 * listener through the main looper.
 */
public class AdView extends View {
    private AdListener listener;
    private int heightPx;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        heightPx = Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(heightPx, heightMeasureSpec));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The stub always reports onAdLoaded, even when no ad size or unit ID was set, unlike the SDK,
     * which throws IllegalStateException in that case.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
