/*
 * Maps numeric sort and view codes to their display titles, and sends a click on the translate
 * preference to the localization URL. The static helpers work without an instance. setup must run
 * before any click, because it stores the preference that onPreferenceClick compares against.
 */
package com.mivavan.explorer.ui.preference;

import android.content.Context;
import android.content.ContextWrapper;
import android.preference.Preference;

import com.mivavan.explorer.R;
import com.mivavan.explorer.utils.Intents;

public abstract class VisualPrefHelper extends ContextWrapper implements Preference.OnPreferenceClickListener {
    /**
     * Codes not listed here, for example 105, leave x as null. Callers must therefore handle a
     * null title.
     */
    public static String getSortTitle(Context context, int sort) {
        String x = null;
        switch (sort) {
            case 101:
                x = context.getResources().getString(R.string.by_name);
                break;
            case 103:
                x = context.getResources().getString(R.string.by_size);
                break;
            case 104:
                x = context.getResources().getString(R.string.by_modified_time);
                break;
            case 102:
                x = context.getResources().getString(R.string.by_type);
                break;
        }
        return x;
    }

    /**
     * Covers codes 201 to 207. Any other code returns null, just like the sort variant above.
     */
    public static String getViewTitle(Context context, int displayView) {
        String x = null;

        switch (displayView) {
            case 207:
                x = context.getString(R.string.by_card);
                break;
            case 203:
                x = context.getString(R.string.by_compact_list);
                break;
            case 202:
                x = context.getString(R.string.by_detail_list);
                break;
            case 204:
                x = context.getString(R.string.by_icon_grid);
                break;
            case 201:
                x = context.getString(R.string.by_list);
                break;
            case 206:
                x = context.getString(R.string.by_tiles);
                break;
            case 205:
                x = context.getString(R.string.by_thumbnail);
                break;
        }

        return x;
    }

    /**
     * Filled only by setup. Until then it is null, and no clicked preference can match it.
     */
    private Preference mTranslate;

    public VisualPrefHelper(Context base) {
        super(base);
    }

    protected abstract Preference find(int resId);

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // This compares references, not keys, so only the exact object returned by find triggers
        // the URL.
        if (preference == mTranslate) {
            Intents.openUrl(this, R.string.get_localization_url);
        }

        // Every click is reported as handled, whether or not it was the translate preference.
        return true;
    }

    public void setup() {
        mTranslate = find(R.string.pref_key_translate);
        mTranslate.setOnPreferenceClickListener(this);
    }
}
