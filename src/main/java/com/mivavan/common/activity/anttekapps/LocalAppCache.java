/*
 * Loads the app catalog from a raw JSON resource once and keeps the parsed list in a static field
 * that every app source shares.
 */
package com.mivavan.common.activity.anttekapps;

import android.content.Context;

import com.mivavan.common.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class LocalAppCache {

    private static ArrayList<AppInfo> mCache;

    public static ArrayList<AppInfo> getApps(Context context) {
        // Whatever the first parse returns, even an empty list, is kept and never reread.
        if (mCache == null)
            mCache = AppJsonParser.parse(context, readRawFile(context, R.raw.mivavan_app_store));
        return mCache;
    }

    public static String readRawFile(Context context, int resId) {
        StringBuffer buff = new StringBuffer("");
        try {
            InputStream is = context.getResources().openRawResource(resId);
            BufferedReader br = new BufferedReader(new InputStreamReader(is,
                    Charset.forName("UTF-8")));
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line endings, so the lines are joined without separators.
                buff.append(line);
            }
            br.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return buff.toString();
    }

}
