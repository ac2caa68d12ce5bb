/*
 * Lets the user place panels into up to four host slots by long-pressing one of six icon views and
 * dragging it onto a LayoutConfigHostView, then stores the arrangement for the current
 * orientation. onCreate counts the host slots present in the inflated layout, tags each icon with
 * a FragmentInfo naming its panel, connects the root layout and every host to one
 * DragDropObverser, and fills the slots from the saved layout string for that orientation.
 * saveLayout gathers each slot's FragmentInfo, accepts the arrangement only if some slot holds
 * "ExplorerFragment", and writes the encoded list to the portrait or landscape preference. The
 * save button and the back-key confirmation both go through saveLayout and finish only when it
 * returns true.
 */
package com.mivavan.filemanager.android.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.mivavan.common.utils.LocaleUtil;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.android.ui.fragment.FragmentInfo;
import com.mivavan.filemanager.android.ui.view.LayoutConfigHostView;

import java.util.ArrayList;

import vn.lmchanh.lib.widget.gesture.GestureRootLinearLayout;
import vn.lmchanh.lib.widget.gesture.dragdrop.DragDropObverser;
import vn.lmchanh.lib.widget.gesture.widget.GestureImageView;

public class LayoutConfigActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {

    private GestureImageView mOverviewView;

    private GestureImageView mMainView;

    private GestureImageView mBookmarkView;

    private GestureImageView mParentView;

    private GestureImageView mTempView;

    private GestureImageView mSearchView;

    /**
     * Host slots in on-screen order; index i lines up with index i of the parsed and saved
     * FragmentInfo lists.
     */
    private ArrayList<LayoutConfigHostView> mLayoutHostViews = new ArrayList<LayoutConfigHostView>();

    /**
     * Number of leading host ids found in the layout, e.g. a layout that defines only host 1 and
     * host 2 gives 2.
     */
    private int mSlotCount = 0;

    /**
     * Orientation read once at creation; it decides which preference is loaded here and which one
     * saveLayout writes.
     */
    private int mCurrentMode;

    private DragDropObverser mObserver;

    private ImageButton mModeButton;

    private ExplorerPreference mPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleUtil.setLocale(this);
        mPreference = ExplorerPreference.getInstance();
        // Fullscreen and theme are applied before super.onCreate so they hold when the content
        // view is set.
        if (ExplorerPreference.getInstance().hideStatusBar()) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setTheme(mPreference.getTheme());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_layout_config);

        // get host views
        final int[] hostIds = {R.id.layout_fragment_host_1,
                R.id.layout_fragment_host_2, R.id.layout_fragment_host_3,
                R.id.layout_fragment_host_4};
        // The loop stops at the first missing id, so slots must be contiguous: if host 2 is
        // absent, hosts 3 and 4 are ignored even when present.
        for (int id : hostIds) {
            LayoutConfigHostView hostView = (LayoutConfigHostView) findViewById(id);
            if (hostView != null) {
                mSlotCount++;
                mLayoutHostViews.add(hostView);
            } else {
                break;
            }
        }

        // get icon views
        mOverviewView = (GestureImageView) findViewById(R.id.btn_overview);
        mMainView = (GestureImageView) findViewById(R.id.btn_main);
        mBookmarkView = (GestureImageView) findViewById(R.id.btn_bookmark);
        mParentView = (GestureImageView) findViewById(R.id.btn_parent);
        mTempView = (GestureImageView) findViewById(R.id.btn_temp);
        mSearchView = (GestureImageView) findViewById(R.id.btn_search);

        // tag icon views
        mOverviewView.setTag(new FragmentInfo("OverviewFragment"));
        mMainView.setTag(new FragmentInfo("ExplorerFragment"));
        mBookmarkView.setTag(new FragmentInfo("BookmarkFragment"));
        mParentView.setTag(new FragmentInfo("ParentExplorerFragment"));
        mTempView.setTag(new FragmentInfo("TemporaryFragment"));
        mSearchView.setTag(new FragmentInfo("SearchFragment"));

        mOverviewView.setOnLongClickListener(this);
        mMainView.setOnLongClickListener(this);
        mBookmarkView.setOnLongClickListener(this);
        mParentView.setOnLongClickListener(this);
        mTempView.setOnLongClickListener(this);
        mSearchView.setOnLongClickListener(this);

        // buttons
        findViewById(R.id.btn_save_layout).setOnClickListener(this);
        mModeButton = (ImageButton) findViewById(R.id.btn_change_mode);

        // Runs after the host views are collected so every host gets the shared observer.
        setupDragDrop();

        // load current config
        mCurrentMode = getResources().getConfiguration().orientation;
        // The loop reads fragInfos up to index mSlotCount - 1, so the parsed list needs at least
        // that many entries.
        ArrayList<FragmentInfo> fragInfos = FragmentInfo.parse(mCurrentMode == Configuration.ORIENTATION_LANDSCAPE ? mPreference
                .getLandscapeLayout() : mPreference.getPoitraitLayout());
        for (int i = 0; i < mSlotCount; i++) {
            FragmentInfo fInfo = fragInfos.get(i);
            // A null entry or a tag that findView does not know leaves that slot unset.
            View iconView = fInfo == null ? null : findView(fInfo.tag);
            if (fInfo != null && iconView != null) {
                mLayoutHostViews.get(i).setFragment(fragInfos.get(i), findView(fragInfos.get(i).tag));
            }
        }


        mModeButton.setImageResource(mCurrentMode == Configuration.ORIENTATION_LANDSCAPE ? R.drawable.phone_land
                : R.drawable.phone_port);

    }


    @Override
    public void onBackPressed() {
        // Back does not finish directly: the negative button discards changes and finishes, the
        // positive one saves and finishes only if the layout is valid; an invalid layout shows the
        // toast and keeps the screen open.
        DialogUtil.showConfirm(this, R.string.layout_config, R.string.save_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Any other button value only dismisses the dialog.
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE: {
                        finish();
                    }
                    break;
                    case DialogInterface.BUTTON_POSITIVE: {
                        if (saveLayout()) {
                            finish();
                        }
                    }
                    break;
                }
            }
        });
    }

    private void setupDragDrop() {
        // One observer is shared by the root gesture layout and every host, the same one
        // onLongClick starts gestures on, so a drag from any icon reaches any slot.
        mObserver = new DragDropObverser(this);
        ((GestureRootLinearLayout) findViewById(R.id.draglayout_main)).setGestureObverser(mObserver);
        for (LayoutConfigHostView hostView : mLayoutHostViews) {
            hostView.setupDragDrop(mObserver);
        }
    }

    private View findView(String tag) {
        // Maps a FragmentInfo tag to its icon view; calling equals on the literals makes a null
        // tag safe and it, like any unknown tag, yields null.
        return "OverviewFragment".equals(tag) ? mOverviewView
                : "ExplorerFragment"
                .equals(tag) ? mMainView
                : "BookmarkFragment".equals(tag) ? mBookmarkView
                : "ParentExplorerFragment"
                .equals(tag) ? mParentView
                : "TemporaryFragment".equals(tag) ? mTempView
                : "SearchFragment".equals(tag) ? mSearchView : null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_save_layout: {
                if (saveLayout()) {
                    finish();
                }
            }
            break;
        }
    }

    /**
     * Example: slots [BookmarkFragment, ExplorerFragment] pass the check and are stored for the
     * current orientation; [BookmarkFragment, empty] fail, show the toast, return false and store
     * nothing.
     */
    private boolean saveLayout() {
        ArrayList<FragmentInfo> fragInfos = new ArrayList<FragmentInfo>();
        for (int i = 0; i < mSlotCount; i++) {
            // Empty slots contribute null, so positions in the saved string stay aligned with slot
            // indexes.
            fragInfos.add(mLayoutHostViews.get(i).getFragment());
        }

        boolean isValid = false;

        for (FragmentInfo info : fragInfos) {
            if (info != null && info.tag.equals("ExplorerFragment")) {
                isValid = true;
                break;
            }
        }

        if (isValid) {
            // Any mode other than portrait writes the landscape preference.
            if (mCurrentMode == Configuration.ORIENTATION_PORTRAIT) {
                mPreference.setPoitraitLayout(FragmentInfo
                        .toString(fragInfos));
            } else {
                mPreference.setLandscapeLayout(FragmentInfo.toString(fragInfos));
            }

            // Tells a caller that started this activity for a result that a layout was stored.
            setResult(RESULT_OK);
            return true;
        } else {
            DialogUtil.showToast(this, "Must have a at least one Main Explorer view!");
            return false;
        }

    }

    @Override
    public boolean onLongClick(View v) {
        // Every long-press listener was registered on an icon tagged in onCreate, so the tag is a
        // FragmentInfo; it travels with the gesture wrapped in InfoArgs, and returning true
        // consumes the long press.
        FragmentInfo info = (FragmentInfo) v.getTag();
        mObserver.startGesture(v, (GestureImageView) v, new FragmentInfo.InfoArgs(info));
        return true;

    }
}
