package com.mivavan.explorer.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.app.FragmentActivity;

import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.utils.LocaleUtil;

/**
 * Base of the app's screens: the locale and the chosen theme are applied before the window is
 * built.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * The theme of this screen; by default the app's theme.
     */
    protected int getThemeId() {
        return ExplorerPreference.getThemeResId(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleUtil.setLocale(this);
        setTheme(getThemeId());
        super.onCreate(savedInstanceState);
    }

    /**
     * A screen shown as a dialog, in the dialog variant of the app's theme.
     */
    public static class BaseDialogActivity extends BaseActivity {
        @Override
        protected int getThemeId() {
            return ExplorerPreference.getDialogThemeResId(this);
        }
    }

    /**
     * A settings screen, in the app's theme.
     */
    public static class BasePrefActivity extends PreferenceActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            LocaleUtil.setLocale(this);
            setTheme(ExplorerPreference.getThemeResId(this));
            super.onCreate(savedInstanceState);
        }
    }
}
