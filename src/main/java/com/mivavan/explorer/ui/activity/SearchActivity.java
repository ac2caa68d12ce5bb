/*
 * Lets the user search beneath a starting directory and returns the chosen entry's path to the
 * caller. ShowSearchActivity starts it for a result with the path extra, and onCreate hosts an
 * ExSearchFragment rooted at that path. When the fragment opens an entry it calls back onLoad,
 * which sets the result and finishes. Back stops a running search before it leaves.
 */
package com.mivavan.explorer.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.MasterFactory;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.engine.IOnFileLoadListener;
import com.mivavan.explorer.ui.fragment.BaseFragment;
import com.mivavan.explorer.ui.fragment.SearchFragment;
import com.mivavan.explorer.utils.DialogUtil;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.utils.LocaleUtil;
import com.mivavan.explorer.utils.SuperToast;

import java.io.IOException;

public class SearchActivity extends FragmentActivity implements IOnFileLoadListener {
    private ExSearchFragment mSearchFragment;

    @Override
    public void onBackPressed() {
        // While a search runs, the first back press only stops it; a second press exits.
        if (mSearchFragment.isSearching()) {
            mSearchFragment.stopSearch();
            SuperToast.showMessage(this, R.string.stop_search_press_back_to_exit);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locale and theme are applied before super.onCreate and setContentView, so the inflated
        // views use them.
        LocaleUtil.setLocale(this);

        setTheme(ExplorerPreference.getDrawerThemeResId(this));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // After a restore the fragment manager has already recreated the fragment. Its listener
        // field is not saved, so it is reattached here, and the early return avoids adding a
        // second copy.
        if (savedInstanceState != null) {
            mSearchFragment = (ExSearchFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_host);
        }
        if (mSearchFragment != null) {
            mSearchFragment.mListener = this;
            return;
        }
        mSearchFragment = new ExSearchFragment();
        mSearchFragment.mListener = this;
        String currentPath = getIntent().getStringExtra("com.mivavan.filemanager/path");
        // A missing or empty path extra falls back to the SD card root.
        if (TextUtils.isEmpty(currentPath)) {
            currentPath = FileUtils.SDCARD;
        }
        Bundle arg = BaseFragment.genArg(R.id.fragment_host);
        arg.putString("com.mivavan.filemanager/path", currentPath);
        mSearchFragment.setArguments(arg);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_host, mSearchFragment)
                .commit();
    }

    /**
     * The result comes back under the same "com.mivavan.filemanager/path" extra.
     */
    public static void ShowSearchActivity(Activity activity, String currentLocation, int request) {
        Intent i = new Intent(activity, SearchActivity.class);
        i.putExtra("com.mivavan.filemanager/path", currentLocation);
        activity.startActivityForResult(i, request);
    }

    public static class ExSearchFragment extends SearchFragment {
        IOnFileLoadListener mListener;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            try {
                String currentPath = getArguments().getString("com.mivavan.filemanager/path");
                // The root entry is built from the path's own protocol and is assigned before
                // super.onActivityCreated is called.
                mRootDirectory = MasterFactory.getInstance().createEntry(getActivity(), ProtocolType.createProtocol(currentPath), currentPath, null, null);

                // A path that cannot be searched shows an error and the SD card is searched
                // instead; an IOException while building the entry falls back to the SD card
                // without a message.
                if (!FileUtils.searchable(mRootDirectory)) {
                    DialogUtil.showError(getActivity(), R.string.err_invalid_search_directory);
                    mRootDirectory = FileUtils.getSDCardEntry(getActivity());
                }
            } catch (IOException e) {
                mRootDirectory = FileUtils.getSDCardEntry(getActivity());
            }

            super.onActivityCreated(savedInstanceState);
        }

        @Override
        protected void open(ExplorerEntry mBackTo) {
            if (isSearching()) {
                stopSearch();
            }
            if (mListener != null) {
                mListener.onLoad(mBackTo);
            }
        }
    }

    /**
     * Only the picked entry's path is returned, under the same extra key that was used to start
     * the activity.
     */
    public void onLoad(ExplorerEntry mBackTo) {
        Intent intent = new Intent();
        intent.putExtra("com.mivavan.filemanager/path", mBackTo.getPath());
        setResult(RESULT_OK, intent);
        finish();
    }
}
