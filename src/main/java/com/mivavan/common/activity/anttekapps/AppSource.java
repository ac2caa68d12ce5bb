/*
 * Describes a provider of apps that reports its total count and delivers ranges of them through a
 * callback.
 */
package com.mivavan.common.activity.anttekapps;

import com.mivavan.common.asyncTask.BaseTask;
import com.mivavan.common.asyncTask.TaskCallBack;

import java.util.List;

public interface AppSource {
    
    public static abstract class LoadAppsTask extends BaseTask<Void, Void, List<AppInfo>> {}
    
    /**
     * Supplies an empty onReport, so listeners such as AppAdapter's only write onSuccess and
     * onFail.
     */
    public static abstract class OnDataLoadedListener implements TaskCallBack<Void, List<AppInfo>> {
        @Override
        public void onReport(Void report) {
        }
    }
    
    public int getCount();
    
    /**
     * posEnd is exclusive; AppAdapter clamps it to getCount().
     */
    public void loadApps(int posStart, int posEnd, OnDataLoadedListener callback);
    

}
