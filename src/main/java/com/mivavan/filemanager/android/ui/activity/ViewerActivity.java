/*
 * Hosts one viewer fragment that shows or edits a single file. The static starters pass the file
 * path, and for editing an edit action, as intent extras. onCreate applies the locale, theme and
 * full-screen flag before the window content is set, then resolves the path asynchronously. load
 * picks a text fragment for editing, or otherwise checks for a plugin and asks ViewerFactory for a
 * viewer chosen by the intent's MIME type or by the file. Any failure shows a toast and finishes.
 */
package com.mivavan.filemanager.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.mivavan.common.utils.LocaleUtil;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.engine.ExternalLibaryManager;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.android.ui.fragment.ViewerFragment;
import com.mivavan.filemanager.android.ui.fragment.viewer.TextViewFragment;
import com.mivavan.filemanager.android.ui.fragment.viewer.ViewerFactory;

import org.dalritro.ad.AdUtil;

public class ViewerActivity extends FragmentActivity {
    ExplorerEntry mCurrentFile;
    ViewerFragment mCurrentFragment;

    /**
     * Opens the viewer for the given file by passing only its path; no action extra is set, so the
     * intent's own action is used.
     */
    public static void startActivity(Context caller, ExplorerEntry file) {
        caller.startActivity(new Intent(caller, ViewerActivity.class).putExtra("com.mivavan.filemanager/path", file.getPath()));
    }

    /**
     * Opens the file in the text fragment by adding ACTION_EDIT as the action extra, which
     * getIntentAction returns ahead of the intent's action.
     */
    public static void goTextEditor(Context caller, ExplorerEntry file) {
        Intent intent = new Intent(caller, ViewerActivity.class);
        intent.putExtra("com.mivavan.filemanager/path", file.getPath());
        intent.putExtra("com.mivavan.filemanager/action", Intent.ACTION_EDIT);
        caller.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locale, theme and the full-screen window flag are all set before super.onCreate and
        // setContentView so that they take effect on the window and the inflated layout.
        LocaleUtil.setLocale(this);
        setTheme(ExplorerPreference.getInstance().getTheme());

        if (ExplorerPreference.getInstance().hideStatusBar()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);
        AdUtil.setup(this, R.id.ad_container);
        String path = getIntentFilePath();
        if (path != null) {
            MasterFactory.getInstance().createAsync(path, new MasterFactory.OnEntryCreatedListener() {
                @Override
                public void onSuccess(ExplorerEntry result) {
                    load(result);
                }

                @Override
                public void onFail(Throwable exception) {
                    onFailed(exception.getMessage());
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Runs once the entry has been resolved. An edit action skips the plugin check. The intent's
     * explicit MIME type, when present, takes priority over detection from the file.
     */
    private void load(ExplorerEntry fileEntry) {
        setTitle(fileEntry.getName());
        mCurrentFile = fileEntry;

        String action = getIntentAction();
        if (Intent.ACTION_EDIT.equals(action)) {
            mCurrentFragment = new TextViewFragment();
            mCurrentFragment.setFile(mCurrentFile);
        } else {
            if (!checkLibrary(mCurrentFile)) {
                // The message uses the upper-cased extension, so "a.pdf" gives "PDF plugin is not
                // installed."
                String type = mCurrentFile.getExtension().toUpperCase();
                onFailed(type + " plugin is not installed.");
                return;

            }

            String mime = getIntent().getType();
            if (!TextUtils.isEmpty(mime)) {
                mCurrentFragment = ViewerFactory.getViewer(mime, mCurrentFile, true);
            } else {
                mCurrentFragment = ViewerFactory.getViewer(mCurrentFile, true);
            }
        }

        // The fragment is added only when a viewer was found; a null result from ViewerFactory
        // ends the activity with an error toast.
        if (mCurrentFragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_host, mCurrentFragment).commit();
        } else {
            onFailed("Cannot open file.");
        }
    }

    private void onFailed(String message) {
        DialogUtil.showToast(this, message);
        finish();
    }

    private String getIntentFilePath() {
        String path = null;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                path = intent.getExtras().getString("com.mivavan.filemanager/path");
            }
            if (TextUtils.isEmpty(path)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    path = uri.getPath();
                }
            }
        }
        return path;
    }

    /**
     * Prefers the action extra set by goTextEditor and falls back to the intent's own action.
     */
    private String getIntentAction() {
        String action = null;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                action = intent.getExtras().getString("com.mivavan.filemanager/action");
            }
            if (TextUtils.isEmpty(action)) {
                action = intent.getAction();
            }
        }
        return action;
    }

    /**
     * Asks ExternalLibaryManager whether the library needed for mCurrentFile's type is available;
     * the caller treats false as a missing plugin.
     */
    private boolean checkLibrary(ExplorerEntry file) {
        ExternalLibaryManager manager = ExternalLibaryManager.getInstance(getApplicationContext());
        return manager.checkFileTypeLibrary(this, mCurrentFile);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


}
