/*
 * Serves the catalog apps of one category and paid type to an AppAdapter, filtering the cached
 * list once when constructed.
 */
package com.mivavan.common.activity.anttekapps;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocalCategoryAppSource implements AppSource {
    
    private int mCategory;
    
    private ArrayList<AppInfo> mApps;
    
    public LocalCategoryAppSource(Context context, int category, int paidType) {
        mCategory = category;
        mApps = new AppFilter.CategoryFilter(mCategory, paidType).filter(LocalAppCache.getApps(context));
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public void loadApps(int posStart, int posEnd, OnDataLoadedListener callback) {
        new LoadAppsTask() {
            @Override
            protected List<AppInfo> doInBackground(Void... params) {
                // The full filtered list comes back whatever range is asked for, so AppAdapter's
                // first load from position 0 fills it completely.
                return mApps;
            }
        }.setCallback(callback).execute();
    }
    
}
