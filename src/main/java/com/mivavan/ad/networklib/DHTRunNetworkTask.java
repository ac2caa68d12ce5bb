package com.mivavan.ad.networklib;

import android.content.Context;
import android.os.AsyncTask;

import com.mivavan.ad.MistUtils;
import com.mivavan.explorer.core.util.CacheUtils;
import com.mivavan.explorer.core.util.PrefUtils;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches the cross-promotion app list (JSON) from the given URL into the cache MistUtils reads,
 * and sets the expiration AdmobHelper checks to one day ahead. A failed fetch leaves both as they
 * were.
 */
public class DHTRunNetworkTask extends AsyncTask<String, Void, String> {
    private final Context mContext;

    public DHTRunNetworkTask(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            return new String(CacheUtils.toByteArray(in), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String json) {
        if (json != null) {
            MistUtils.saveJsonCache(mContext, json);
            PrefUtils.setLongPreference(mContext, "pref_expiration_time_key", System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
        }
    }
}
