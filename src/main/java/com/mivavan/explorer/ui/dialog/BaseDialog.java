/*
 * Base for the app's dialogs: it captures the chosen theme at construction and uses it to inflate
 * layouts and look up views with typed casts.
 */
package com.mivavan.explorer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.mivavan.explorer.ui.factory.DialogFactory;
import com.mivavan.explorer.ui.theme.ExplorerTheme;
import com.mivavan.explorer.ui.theme.ExplorerThemeManager;
import com.mivavan.explorer.ui.theme.ThemedContext;

public abstract class BaseDialog extends Dialog {

    protected ExplorerTheme mTheme;

    public BaseDialog(Context context) {
        super(context);
        mTheme = ExplorerThemeManager.getInstance().getChosenTheme();
    }

    protected View inflateDialog(int layout) {
        return DialogFactory.inflateDialog(getThemedContext(), layout);
    }

    protected ThemedContext getThemedContext() {
        // Builds a fresh ThemedContext on each call from the theme captured at construction.
        return new ThemedContext(getContext(), mTheme);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // result is assigned.
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, int id) {
        return (T) root.findViewById(id);
    }

}
