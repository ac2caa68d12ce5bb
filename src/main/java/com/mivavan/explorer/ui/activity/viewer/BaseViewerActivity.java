/*
 * Shared base for single-file viewers. onCreate resolves a path from the launching intent, turns
 * it into an entry and hands it to load. load asks the subclass's getViewer for a fragment and
 * adds it to fragment_host. Subclasses pick the fragment and may override handleEmptyInput for
 * intents without a path. Key presses go to the fragment first.
 */
package com.mivavan.explorer.ui.activity.viewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.PhantomEntry;
import com.mivavan.explorer.core.fs.factory.MasterFactory;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.ui.activity.BaseActivity;
import com.mivavan.explorer.ui.fragment.viewer.ViewerFragment;
import com.mivavan.explorer.utils.SuperToast;

public abstract class BaseViewerActivity extends BaseActivity {
    private ViewerFragment mCurrentFragment;
    private ExplorerEntry mCurrentFile;

    private void onFailed(String errorMsg) {
        SuperToast.showError(this, errorMsg);
        finish();
    }

    /**
     * The path extra wins, and the data URI is decoded only when that extra is missing or empty.
     * If neither gives a path, the result is null, or the empty string when the extra was empty
     * and there is no data URI.
     */
    protected String getIntentFilePath() {
        String path = null;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                path = intent.getExtras().getString("com.mivavan.filemanager/path");
            }

            if (TextUtils.isEmpty(path)) {
                Uri intentUri = intent.getData();
                try {
                    if (intentUri != null) {
                        path = MiscUtils.decodeURL(intentUri.toString());
                    }
                } catch (Exception e) {
                    throw new IllegalArgumentException(e.getMessage() + " - " + intentUri.toString());
                }
            }
        }
        return path;
    }

    /**
     * Default for a null path is to close the viewer. onCreate ignores the return value.
     */
    protected boolean handleEmptyInput() {
        finish();
        return false;
    }

    protected abstract ViewerFragment getViewer(ExplorerEntry file);

    protected void load(final ExplorerEntry file) {
        mCurrentFile = file;
        mCurrentFragment = getViewer(mCurrentFile);
        // A null fragment from getViewer means this entry cannot be shown, so an error toast is
        // shown and the activity finishes.
        if (mCurrentFragment != null) {
            mCurrentFragment.setFile(mCurrentFile);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_host, mCurrentFragment).commit();
        } else {
            onFailed(getString(R.string.err_open_file));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);

        String path = getIntentFilePath();
        // Paths starting with http become a PhantomEntry directly. Any other path goes through
        // MasterFactory with the protocol parsed from the path, and if that throws, it falls back
        // to a PhantomEntry as well.
        if (path != null)
            try {
                if (path.startsWith("http")) {
                    load(new PhantomEntry(path));
                } else {
                    load(MasterFactory.getInstance().createEntry(this, ProtocolType.createProtocol(path), path, null, null));
                }
            } catch (Exception e) {
                load(new PhantomEntry(path));
            }
        else {
            handleEmptyInput();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mCurrentFragment.onKeyDown(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

}
