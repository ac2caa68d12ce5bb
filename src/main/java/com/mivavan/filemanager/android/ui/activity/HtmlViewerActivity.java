/*
 * Opens a file named by the launching Intent in a web-view viewer fragment. onCreate applies
 * locale, theme and optional fullscreen, sets up the ad container, then reads the path with
 * getIntentFilePath; a null path closes the activity at once. MasterFactory turns the path into an
 * ExplorerEntry asynchronously, and only on success does load attach a WebViewFragment to
 * fragment_host. On failure a toast shows the error message and the activity stays open with no
 * viewer.
 */
package com.mivavan.filemanager.android.ui.activity;

import android.content.Intent;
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
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.android.ui.fragment.ViewerFragment;
import com.mivavan.filemanager.android.ui.fragment.viewer.WebViewFragment;

import org.dalritro.ad.AdUtil;

public class HtmlViewerActivity extends FragmentActivity {

    ExplorerEntry mCurrentFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleUtil.setLocale(this);
        // Locale, theme and window flags are applied before super.onCreate so they take effect
        // when the window and content view are set up.
        setTheme(ExplorerPreference.getInstance().getTheme());
        if (ExplorerPreference.getInstance().hideStatusBar()) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_viewer);

        AdUtil.setup(this, R.id.ad_container);

        String path = getIntentFilePath();
        if (path != null) {
            // Entry creation is asynchronous, so the fragment host stays empty until onSuccess
            // calls load.
            MasterFactory.getInstance().createAsync(path, new MasterFactory.OnEntryCreatedListener() {
                @Override
                public void onSuccess(ExplorerEntry file) {
                    load(file);
                }

                @Override
                public void onFail(Throwable e) {
                    e.printStackTrace();
                    DialogUtil.showToast(HtmlViewerActivity.this, e.getMessage());
                }
            });
        } else {
            finish();
        }
    }

    private void load(ExplorerEntry file) {
        mCurrentFile = file;
        // The file is given to the fragment before the transaction, so it already has its entry
        // when it attaches.
        ViewerFragment viewerFragment = new WebViewFragment();
        viewerFragment.setFile(mCurrentFile);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_host, viewerFragment)
                .commit();
    }

    private String getIntentFilePath() {
        String filePath = null;

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                filePath = intent.getExtras().getString("com.mivavan.filemanager/path");
            }
            if (TextUtils.isEmpty(filePath)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    filePath = uri.getPath();
                }
            }
        }

        return filePath;
    }
}
