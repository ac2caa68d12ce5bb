/*
 * Shows the temporary-files directory as a drawer panel: an explorer view bound to a filtered
 * adapter whose directory is a fresh TemporaryDirectory, plus a title and a drop hint. One gesture
 * listener serves both the explorer view and the hint. Dropping onto an entry runs the chosen
 * action on the dragged files plus that entry; dropping a single file back onto itself opens its
 * context menu; dropping onto the hint adds the files to temp. Temp actions and refreshes of the
 * temporary directory reload the list.
 */
package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.ui.gesture.listener.GestureListener;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.engine.ExplorerDragArgs;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.engine.filesystem.special.TemporaryDirectory;
import com.mivavan.explorer.ui.adapter.FilteredExplorerAdapter;
import com.mivavan.explorer.ui.gesture.GestureArgs;
import com.mivavan.explorer.ui.gesture.GestureSource;
import com.mivavan.explorer.ui.gesture.GestureTarget;
import com.mivavan.explorer.ui.gesture.listener.GestureListener.LazyGestureListener;
import com.mivavan.explorer.ui.gesture.widget.GestureTextView;
import com.mivavan.explorer.ui.view.ExplorerView;
import com.mivavan.explorer.ui.view.TouchLinearLayout;
import com.mivavan.explorer.utils.FileUtils;

public class TemporaryFragment extends BaseExplorerFragment {
	private View mActivedIndic;
	private TextView mTitleText;
	GestureTextView mDropHint;

	/**
	 * Reloads by pointing the adapter at a new TemporaryDirectory instance.
	 */
	private void loadTemps() {
		mAdapter.setCurrentDirectory(getCurrentFile());
	}

	private void setupDragDrop() {
		GestureListener.LazyGestureListener l = new GestureListener.LazyGestureListener() {

			@Override
			public void onGestureExcute(GestureSource gestureSource, int x, int y, GestureArgs target, GestureTarget gestureView) {
				// The gesture arguments are assumed to be ExplorerDragArgs.
				final ExplorerEntry files[] = ((ExplorerDragArgs) target).getFiles();
				if (gestureView == mExplorerView) {
					final ExplorerEntry fileAt = mExplorerView.getFileAt(gestureView, x, y);
					// Drops that land on no entry are ignored.
					if (fileAt != null) {
						// A single file dragged within this view and released on itself counts as
						// a tap-and-hold, so its context menu opens instead of running a drop.
						if (gestureView == gestureSource &&
								files.length == 1 && files[0].equals(fileAt)) {
							showContextMenu(mExplorerView.getView(x, y), fileAt);
						} else {
							// excuteDrop gets the files, the target and this consumer; whatever
							// ACTION it hands to consume runs through the executor on the dragged
							// files united with the target.
							final Consumable c = new Consumable() {

								@Override
								public boolean consume(Object action) {
									ACTION act = (ACTION) action;
									ExplorerEntry[] f = FileUtils.union(files, fileAt);
									mExcutorFragment.doAction(act, f);
									return true;
								}
							};

							FileUtils.excuteDrop(getActivity(), c, files, fileAt);
						}
					}
				} else if (gestureView == mDropHint) {
					mExcutorFragment.doAction(ACTION.ADD_TO_TEMP, files);
				}
			}
		};
		mExplorerView.setupDragDrop(mDragDropFragment.getObverser(), l);
		mDragDropFragment.addGestureListener(new GestureViewAnimator() {

			@Override
			public void onGestureStart(GestureSource gestureSource, int x, int y, GestureArgs gestureArgs) {
				// The title and hint animate only for drags that started outside this view and
				// only while the fragment is attached.
				if (isAdded() && ((ExplorerDragArgs) gestureArgs).getAdapterView() != mExplorerView) {
					super.onGestureStart(gestureSource, x, y, gestureArgs);
				}
			}

		}.setup(getActivity(), mTitleText, mDropHint));
		// Registers the hint as a drop target with the shared observer, so drops on it reach the
		// listener.
		mDragDropFragment.getObverser().addDroppable(mDropHint);
		mDropHint.setGestureListener(l);
		mDropHint.setGestureInOutListener(new HoveringGestureInOutListener());
	}

	@Override
	public ExplorerEntry getCurrentFile() {
		return new TemporaryDirectory(getActivity());
	}

	@Override
	public void onAction(ACTION action, ExplorerEntry... entrys) {
		switch (action) {
		case REFRESH:
			// Only the first entry is checked; refreshes of other directories are ignored.
			if (entrys[0] instanceof TemporaryDirectory) {
				loadTemps();
			}
			break;
		case CLEAR_TEMP:
		case ADD_TO_TEMP:
		case REMOVE_TEMP:
			loadTemps();
			break;
		}
	}

	@Override
	public boolean onActiveChanged(boolean active) {
		boolean ret = super.onActiveChanged(active);
		// mActivedIndic comes from onCreateView, so the indicator is updated only while the
		// fragment is added and when super reports a change.
		if (ret) {
			if (isAdded()) {
				mActivedIndic.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
			}
		}
		return ret;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter must exist before loadTemps runs. setupDragDrop also needs mExplorerView
		// from onCreateView and the inherited drag-drop fragment.
		mAdapter = new FilteredExplorerAdapter(getActivity());
		mAdapter.loadSetting();
		mAdapter.setAdapterView(mExplorerView);
		mExplorerView.setAdapter(mAdapter);
		mExplorerView.setOnItemClickListener(this);

		mMultichoiceHelper = new MultiChoiceHelper(mAdapter);

		loadTemps();
		setupDragDrop();

		super.onPostActivityCreated();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On failure the original inflater is kept, so inflation still works unthemed.
		try {
			inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(),
					ExplorerPreference.getDrawerThemeResId(getActivity())));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// The layout root must be a TouchLinearLayout; it reports active changes to this fragment.
		TouchLinearLayout root = (TouchLinearLayout) inflater.inflate(R.layout.fragment_temp, null);
		root.setOnActiveListener(this);
		mActivedIndic = find(root, R.id.layout_actived_indic);
		mTitleText = (TextView) find(root, R.id.text_title);
		mDropHint = (GestureTextView) find(root, R.id.text_drop_hint);
		mExplorerView = (ExplorerView) find(root, R.id.explorerview);
		mExplorerView.setEmptyView(find(root, R.id.text_empty));
		
		mTitleText.setText(R.string.temp_files);
		mDropHint.setText(R.string.drop_to_temporary);

		return root;
	}
}
