/*
 * Reads whether copies should use multiple threads, from the boolean preference keyed by a string
 * resource, defaulting to false.
 */
package com.mivavan.explorer.core;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.util.PrefUtils;

public class ExplorerCorePreference {
    public static boolean isCopyMultiThread(Context context) {
        return PrefUtils.getBooleanPreference(context,
                context.getString(R.string.pref_key_is_multithread), false);
    }
}
