/*
 * Sends events, exceptions, screen views and social actions to Google Analytics through trackers
 * created on demand. setApplication must run first: it stores the context that getTracker and init
 * rely on. init then registers a preference listener that mirrors the usage-analytics setting into
 * the global opt-out flag. Each send method asks getTracker for the app tracker, which is built
 * once and then reused from the cache.
 */
package com.mivavan.analytics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import org.dalritro.ad.R;

public class AnalyticProxyImpl implements AnalyticProxy {

    Context mApp;

    HashMap mTrackers = new HashMap();

    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly, so without
     * this reference the listener could be garbage collected.
     */
    SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;

    /**
     * Synchronized so concurrent senders cannot both miss the cache and build two trackers for the
     * same name. The app tracker takes its ID from a string resource, and every other name uses
     * the XML tracker configuration.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mApp);
            Tracker t = null;
            if (trackerId == TrackerName.APP_TRACKER) {
                String trackingId = mApp.getString(R.string.ga_trackingId);
                t = analytics.newTracker(trackingId);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.global_tracker);
            }

            mTrackers.put(trackerId, t);

        }
        return (Tracker) mTrackers.get(trackerId);
    }

    void init() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals(mApp.getString(R.string.pref_key_usage_analytics))) {
                    // Opt-out follows the stored boolean, defaulting to false (tracking on), and
                    // it is applied only when this key changes after registration.
                    GoogleAnalytics.getInstance(mApp).setAppOptOut(sharedPreferences.getBoolean(key, false));
                }
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(mPrefListener);
    }

    @Override
    public void sendEvent(String category, String action, String label) {
        getTracker(TrackerName.APP_TRACKER)
                .send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build());
    }

    @Override
    public void sendException(String msg, boolean fatal) {
        getTracker(TrackerName.APP_TRACKER)
                .send(new HitBuilders.ExceptionBuilder()
                        .setDescription(msg)
                        .setFatal(fatal)
                        .build());
    }

    @Override
    public void sendScreen(Object screen) {
        Tracker t = getTracker(TrackerName.APP_TRACKER);
        // The screen name is the object's full class name, so an instance of
        // com.example.MainActivity is reported as com.example.MainActivity; screen must be
        // non-null.
        t.setScreenName(screen.getClass().getName());
        t.send(new HitBuilders.AppViewBuilder().build());
        Log.e("Analytics", "sendScreen: " + screen.getClass().getName());
    }

    @Override
    public void sendSocial(String network, String action, String targetUrl) {
        getTracker(TrackerName.APP_TRACKER)
                .send(new HitBuilders.SocialBuilder()
                        .setNetwork(network)
                        .setAction(action)
                        .setTarget(targetUrl)
                        .build());
    }

    @Override
    public void setApplication(Application application) {
        mApp = application;
        init();
    }


}
