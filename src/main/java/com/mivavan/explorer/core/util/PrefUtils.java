/*
 * Reads and writes single typed values in the app's default SharedPreferences, with one static
 * getter and one static setter per type. A null context makes each getter return the given default
 * and each setter do nothing.
 */
package com.mivavan.explorer.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {
    public static boolean getBooleanPreference(Context context, String key, boolean deValue){
        if(context != null){
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // SharedPreferences getters throw ClassCastException when the key holds a value of
            // another type, so a key must always be read and written with the same type.
            return sp.getBoolean(key, deValue);
        }
        return deValue;
    }

    public static int getIntPreference(Context context, String key, int deValue){
        if(context != null){
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            return sp.getInt(key, deValue);
        }
        return deValue;
    }

    public static long getLongPreference(Context context, String key, long deValue){
        if(context != null){
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            return sp.getLong(key, deValue);
        }
        return deValue;
    }

    public static String getStringPreference(Context context, String key, String deValue){
        if(context != null){
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // When the key is absent, deValue is returned, and it may be null.
            return sp.getString(key, deValue);
        }
        return deValue;
    }

    public static void setBooleanPreference(Context context, String key, boolean value){
        if(context != null){
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // commit writes synchronously on the calling thread. Its boolean success result is
            // ignored here and in the other setters.
            sp.edit().putBoolean(key, value).commit();
        }
    }

    public static void setIntPreference(Context context, String key, int value){
        if(context != null){
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putInt(key, value).commit();
        }
    }

    public static void setLongPreference(Context context, String key, long value){
        if(context != null){
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putLong(key, value).commit();
        }
    }

    public static void setStringPreference(Context context, String key, String value){
        if(context != null){
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putString(key, value).commit();
        }
    }
}
