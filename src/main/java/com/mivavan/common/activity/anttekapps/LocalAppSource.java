/*
 * Serves the whole catalog, narrowed by a paid type, to an AppAdapter from memory.
 */
package com.mivavan.common.activity.anttekapps;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocalAppSource implements AppSource {
    
    private ArrayList<AppInfo> mApps;
    
    public LocalAppSource(Context context, int paidType) {
        // Filters once, into a new list that holds the cached AppInfo objects.
        mApps = new AppFilter(paidType).filter(LocalAppCache.getApps(context));;
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public void loadApps(int posStart, int posEnd,
            OnDataLoadedListener callback) {
        new LoadAppsTask() {
            @Override
            protected List<AppInfo> doInBackground(Void... params) {
                // Delivers the full filtered list for any range. AppAdapter's first request starts
                // at 0, so one load brings it up to getCount().
                return mApps;
            }
        }.setCallback(callback).execute();
    }
    
    

}
