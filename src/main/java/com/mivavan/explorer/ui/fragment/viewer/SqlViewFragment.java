/*
 * Hosts a SqliteDbViewer that fills the fragment, opens the entry's path in it, and lets the
 * viewer take the back key.
 */
package com.mivavan.explorer.ui.fragment.viewer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.ui.view.music.sql.SqliteDbViewer;
import com.mivavan.explorer.utils.DialogUtil;

/**
 * Shows a SQLite database: its tables, then a table's rows; back returns from the rows.
 */
public class SqlViewFragment extends ViewerFragment {
    private SqliteDbViewer mViewer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewer = new SqliteDbViewer(getActivity(), null);
        mViewer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return mViewer;
    }

    @Override
    public void onLoad(ExplorerEntry file) {
        try {
            // A database that fails to open shows an error dialog instead of throwing out of
            // onLoad.
            mViewer.open(file.getPath());
        } catch (Exception e) {
            DialogUtil.showError(getActivity(), getString(R.string.err_open_file));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key reaches mViewer.back; the true it returns marks the key as handled,
        // and a false leaves the key to the caller.
        return keyCode == KeyEvent.KEYCODE_BACK && mViewer.back();
    }
}
