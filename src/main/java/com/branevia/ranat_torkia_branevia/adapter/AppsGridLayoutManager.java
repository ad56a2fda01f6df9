/*
 * Lays out the apps grid with every cell one span wide and always orders each row from right to
 * left, whatever the device locale.
 */
package com.branevia.ranat_torkia_branevia.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import com.branevia.ranat_torkia_branevia.model.App;

import java.util.List;

public class AppsGridLayoutManager extends GridLayoutManager {

    public GridLayoutManager.SpanSizeLookup mySpanSizeLookup =
            new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 3, one span per item puts exactly three apps in each
                    // row.
                    return 1;
                }
            };

    private int spanCount;
    private List<App> apps;

    public AppsGridLayoutManager(Context context, int spanCount,
                                 List<App> objects) {
        super(context, spanCount);
        this.spanCount = spanCount;
        this.apps = objects;
        setSpanSizeLookup(mySpanSizeLookup);
    }

    @Override
    protected boolean isLayoutRTL() {
        // Always right to left, so the first item of each row sits at the right edge.
        return true;
    }

}
