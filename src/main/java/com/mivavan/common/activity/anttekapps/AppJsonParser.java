/*
 * Builds AppInfo objects, in array order, from a JSON text whose "apps" array holds one object per
 * app.
 */
package com.mivavan.common.activity.anttekapps;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJsonParser {
    
    public static ArrayList<AppInfo> parse(Context context, String jsonContent) {
        try {
            ArrayList<AppInfo> result = new ArrayList<AppInfo>();
            JSONObject json = new JSONObject(jsonContent);
            // Every entry needs all the keys read below. One missing key or wrong type throws
            // JSONException, and the method then returns an empty list, dropping entries already
            // parsed.
            JSONArray arr = json.getJSONArray("apps");
            int count = arr.length();
            for (int i=0; i<count; i++) {
                JSONObject obj = arr.getJSONObject(i); 
                String appName = obj.getString("name");
                String packageName = obj.getString("package");
                int downloadCount = obj.getInt("install_count");
                int version = obj.getInt("version");
                float price = (float) obj.getDouble("price");
                String iconPkg = obj.getString("icon_res_name");
                JSONArray catArr = obj.getJSONArray("catogery");
                ArrayList<Integer> categories = new ArrayList<Integer>();
                int catCount = catArr.length();
                for (int j=0; j<catCount; j++) {
                    categories.add(catArr.getInt(j));
                }
                // Each AppInfo queries the PackageManager in its constructor, so parsing also
                // reads install state.
                result.add(new AppInfo(appName, packageName, version, price, iconPkg, downloadCount, categories, context));
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<AppInfo>();
    }

}
