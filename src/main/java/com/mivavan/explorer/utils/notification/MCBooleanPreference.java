/*
 * Wraps one boolean preference key so callers can read and write it through PrefUtils with any
 * context.
 */
package com.mivavan.explorer.utils.notification;

import android.content.Context;

import com.mivavan.explorer.core.util.PrefUtils;

public class MCBooleanPreference {
    String key;
    public MCBooleanPreference(String key){
        this.key = key;
    }

    /**
     * Returns the stored flag for this key, or defaultValue when nothing is stored.
     */
    public Boolean getValue(Context context, boolean defaultValue){
        return PrefUtils.getBooleanPreference(context, key, defaultValue);
    }
    
    public void setValue(Context context, boolean value){
        PrefUtils.setBooleanPreference(context, key, value);
    }
}
