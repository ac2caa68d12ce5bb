/*
 * Runs a folder search in a SearchFragment subclass and returns the chosen entry's path to the
 * caller. ShowSearchActivity starts it for a result with the start folder in an extra, and
 * onCreate copies that path, or the SD card path when absent, into the fragment's arguments.
 * ExSearchFragment resolves the path to an ExplorerEntry asynchronously and loads it, falling back
 * to the SD card entry when resolution fails. Opening an entry stops the search, sets RESULT_OK
 * with its path and finishes.
 */
package com.mivavan.filemanager.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.mivavan.common.utils.LocaleUtil;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.android.ui.fragment.SearchFragment;
import com.mivavan.filemanager.utils.FileUtils;

import org.dalritro.ad.AdUtil;

public class SearchActivity extends FragmentActivity {

    /**
     * The caller gets the chosen path in onActivityResult under this requestCode, using the same
     * extra key that open writes.
     */
    public static void ShowSearchActivity(Activity srcActivity, String path, int requestCode) {
        Intent intent = new Intent(srcActivity, SearchActivity.class);
        intent.putExtra("com.mivavan.filemanager/path", path);
        srcActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleUtil.setLocale(this);
        setTheme(ExplorerPreference.getInstance().getTheme());
        if (ExplorerPreference.getInstance().hideStatusBar()) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        AdUtil.setup(this, R.id.ad_container);

        // Arguments are attached after commit is called; commit only schedules the transaction, so
        // the fragment is not yet active when setArguments runs and it reads them in
        // onActivityCreated.
        ExSearchFragment searchFragment = new ExSearchFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_host, searchFragment)
                .commit();

        String path = getIntent().getStringExtra("com.mivavan.filemanager/path");
        // Without the extra the search starts from FileUtils.SDCARD, so the arguments always carry
        // a path.
        if (path == null) {
            path = FileUtils.SDCARD;
        }
        Bundle arguments = new Bundle();
        arguments.putString("com.mivavan.filemanager/path", path);
        searchFragment.setArguments(arguments);

    }

    public static class ExSearchFragment extends SearchFragment {

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The toggle button from the SearchFragment layout is hidden on this standalone
            // screen.
            getView().findViewById(R.id.btn_toggle_fragment).setVisibility(View.GONE);
            Bundle arguments = getArguments();
            // Arguments are read here rather than at construction because onCreate sets them only
            // after creating the fragment.
            String path = arguments.getString("com.mivavan.filemanager/path");
            MasterFactory.getInstance().createAsync(path, new MasterFactory.OnEntryCreatedListener() {
                @Override
                public void onSuccess(ExplorerEntry folder) {
                    // When FileUtils.searchable returns false, an error is shown and the search
                    // falls back to the SD card entry. Otherwise the resolved folder is loaded.
                    if (!FileUtils.searchable(folder)) {
                        DialogUtil.showError(getActivity(), R.string.invalid_search_directory);
                        onLoad(FileUtils.getSDCardEntry());
                    } else {
                        onLoad(folder);
                    }
                }

                @Override
                public void onFail(Throwable e) {
                    // On failure the message is shown and the SD card entry is loaded, so the
                    // fragment still gets a folder in both callbacks.
                    DialogUtil.showToast(getActivity(), e.getMessage());
                    onLoad(FileUtils.getSDCardEntry());
                }
            });
        }

        @Override
        protected void open(ExplorerEntry file) {
            // The search is stopped before the result is set and the activity finishes.
            stopSearch();

            Intent data = new Intent();
            // The path goes back under the same key the caller used to start the search.
            data.putExtra("com.mivavan.filemanager/path", file.getPath());
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }
}
