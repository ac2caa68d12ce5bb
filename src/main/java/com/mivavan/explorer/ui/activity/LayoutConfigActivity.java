/*
 * Lets the user arrange panes by dragging four fragment icons into up to three host slots, then
 * stores the arrangement for the current orientation. onCreate counts the hosts in the layout and
 * tags each icon with its FragmentInfo. It registers every host with one shared DragDropObverser
 * and restores the stored layout string into the slots. A long press starts a drag carrying the
 * icon's FragmentInfo. Saving collects each slot's fragment, requires an explorer pane, and writes
 * the serialized list to the portrait or landscape preference.
 */
package com.mivavan.explorer.ui.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mivavan.explorer.Analytics;
import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.ui.fragment.FragmentInfo;
import com.mivavan.explorer.ui.fragment.FragmentInfo.InfoArgs;
import com.mivavan.explorer.ui.gesture.GestureRootLinearLayout;
import com.mivavan.explorer.ui.gesture.dragdrop.DragDropObverser;
import com.mivavan.explorer.ui.gesture.widget.GestureImageView;
import com.mivavan.explorer.ui.view.LayoutConfigHostView;
import com.mivavan.explorer.utils.DialogUtil;
import com.mivavan.explorer.utils.ResourceHelper.Themes;
import com.mivavan.explorer.utils.SuperToast;

import java.util.ArrayList;

public class LayoutConfigActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

	private GestureImageView mParentView;
	private GestureImageView mMainView;
	private GestureImageView mBookmarkView;
	private GestureImageView mTempView;
	
	private DragDropObverser mObserver;
	/**
	 * Number of host slots actually present, 0 to 3; later loops and saveLayout are bounded by it,
	 * not by the id array.
	 */
	private int mSlotCount = 0;
	private ArrayList<LayoutConfigHostView> mLayoutHostViews = new ArrayList<LayoutConfigHostView>();
    /**
     * Captured once in onCreate; it picks both the layout that is loaded and the one saveLayout
     * overwrites.
     */
    private int mCurrentMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_config);
		
		final int[] holderIds = new int[] { R.id.layout_fragment_host_1, R.id.layout_fragment_host_2, R.id.layout_fragment_host_3 };
		LayoutConfigHostView view;
        for (int id : holderIds) {
            view = (LayoutConfigHostView) findViewById(id);
            // Hosts are probed in order and the scan stops at the first missing id, so a layout
            // with hosts 1 and 3 but no 2 yields one slot.
            if (view == null)
                break;
            
            mSlotCount++;
            mLayoutHostViews.add(view);
        }
		
		mMainView = (GestureImageView) findViewById(R.id.btn_main);
		mBookmarkView = (GestureImageView) findViewById(R.id.btn_bookmark);
		mParentView = (GestureImageView) findViewById(R.id.btn_parent);
		mTempView = (GestureImageView) findViewById(R.id.btn_temp);
		
		// Each tag is both the drag payload in onLongClick and the key findView uses, so these
		// strings must match the ones compared there.
		mMainView.setTag(new FragmentInfo("ExplorerFragment"));
		mBookmarkView.setTag(new FragmentInfo("BookmarkFragment"));
		mParentView.setTag(new FragmentInfo("ParentExplorerFragment"));
		mTempView.setTag(new FragmentInfo("TemporaryFragment"));
		
		mMainView.setOnLongClickListener(this);
		mBookmarkView.setOnLongClickListener(this);
		mParentView.setOnLongClickListener(this);
		mTempView.setOnLongClickListener(this);
		
		Button btnSave = (Button) findViewById(R.id.btn_save_layout);
		btnSave.setOnClickListener(this);
		
		Themes.setupCompoundDrawable(this, btnSave, R.drawable.ic_action_done, 0, 0, 0);
		
		// Must follow the host collection above, since it registers every collected host with the
		// observer.
		setupDragDrop();
		
		mCurrentMode = getResources().getConfiguration().orientation;

        String layoutConfig = mCurrentMode == Configuration.ORIENTATION_LANDSCAPE ? ExplorerPreference.getLandscapeLayout(this) : ExplorerPreference.getPoitraitLayout(this);
		ArrayList<FragmentInfo> fragments = FragmentInfo.parse(layoutConfig);
		
		FragmentInfo info;
		View contentView;
		// Only the first mSlotCount entries are placed; a stored layout with fewer panes leaves the
		// rest empty. A slot whose tag matches no button is left empty.
		for (int i = 0; i < mSlotCount && i < fragments.size(); i++) {
		    info = fragments.get(i);
		    contentView = findView(fragments.get(i).tag);
		    if (info == null || contentView == null) {
		        continue;
		    }
		    mLayoutHostViews.get(i).setFragment(fragments.get(i), findView(fragments.get(i).tag));
		}
		
		ImageView imgOrientation = (ImageView) findViewById(R.id.btn_layout_orientation);
		Themes.setupImageViewIcon(this, imgOrientation, mCurrentMode == Configuration.ORIENTATION_LANDSCAPE ? R.drawable.ic_phone_land : R.drawable.ic_phone_port);
	}

	/**
	 * Maps a stored fragment tag to its icon; the literal is compared first, so a null or unknown
	 * tag returns null and onCreate leaves that slot empty.
	 */
	private View findView(String tag) {
	    if ("ExplorerFragment".equals(tag)) {
            return mMainView;
        }
	    if ("BookmarkFragment".equals(tag)) {
            return mBookmarkView;
        }
	    if ("ParentExplorerFragment".equals(tag)) {
            return mParentView;
        }
        if ("TemporaryFragment".equals(tag)) {
            return mTempView;
        }
	    return null;
	}
	
	@Override
	public boolean onLongClick(View v) {
	    FragmentInfo info = (FragmentInfo) v.getTag();
	    mObserver.startGesture(v, (GestureImageView) v, new InfoArgs(info));
		// Returning true consumes the long press so no click follows.
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Leaving always asks. Negative discards and finishes. Positive finishes only if
		// saveLayout accepts the layout; otherwise the activity stays open with its error toast.
		DialogUtil.showConfirm(this, R.string.layout_config, R.string.confirm_save, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					finish();
					break;
				case DialogInterface.BUTTON_POSITIVE:
				    if (saveLayout())
				        finish();
					break;
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save_layout:
		    if (saveLayout())
		        finish();
			break;
		}
	}

	/**
	 * Builds one entry per slot in slot order, keeping nulls for empty slots. The layout is
	 * accepted only if some entry is the explorer pane. Example: [BookmarkFragment, null,
	 * ExplorerFragment] is saved, while [BookmarkFragment, TemporaryFragment, null] shows an error
	 * and writes nothing.
	 */
	final boolean saveLayout() {
	    boolean hasExplorer = false;
        
        ArrayList<FragmentInfo> infoList = new ArrayList<FragmentInfo>(); 
        for (int i = 0; i < mSlotCount; i++) {
        	
            LayoutConfigHostView v = mLayoutHostViews.get(i);
			infoList.add(v.getFragment());
        }
        
        for (FragmentInfo fragmentInfo : infoList) {
			if (fragmentInfo != null && fragmentInfo.tag.equals("ExplorerFragment")) {
				hasExplorer = true;
				break;
			}
		}
        
        if (hasExplorer) {
            // Any orientation other than portrait writes the landscape entry.
            if (mCurrentMode == Configuration.ORIENTATION_PORTRAIT) {
                ExplorerPreference.setPoitraitLayout(this, FragmentInfo.toString(infoList));
            } else {
                ExplorerPreference.setLandscapeLayout(this, FragmentInfo.toString(infoList));
            }
            // Lets a caller that launched this for a result know a new layout was stored.
            setResult(RESULT_OK);
            Analytics.sendAnalytics(this, "LAYOUT", "Change layout config: " + FragmentInfo.toString(infoList));
            return true;
        }
        
        SuperToast.showError(this, R.string.err_invalid_layout_config);
        return false;
    }
	
    private void setupDragDrop() {
        mObserver = new DragDropObverser(this);

        // The root layout and every host slot share this one observer, so a gesture started on an
        // icon reaches all slots.
        GestureRootLinearLayout dragLayout = (GestureRootLinearLayout) findViewById(R.id.draglayout_main);
        dragLayout.setGestureObverser(mObserver);

        for (LayoutConfigHostView v : mLayoutHostViews) {
            v.setupDragDrop(mObserver);
        }
    }
}
