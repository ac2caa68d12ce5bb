/*
 * Shows one explorer pane that holds either a directory listing or a viewer fragment for a file
 * that can't be browsed, switched by a ViewSwitcher (child 0 is the list, child 1 the viewer).
 * onCreateView inflates the layout and the path bar, then onActivityCreated wires the adapter,
 * drag-and-drop and the path helper, and reloads mCurrentFile if one is already set. All
 * navigation goes through onLoad, which updates mCurrentFile, the path view and the switcher.
 * After a file operation, onAction uses recheck to reload the current or parent directory, or to
 * remove entries from the adapter in place. FilePathHelper shows a drop hint on the path bar while
 * items are dragged from another view.
 */
package com.mivavan.explorer.ui.fragment;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.mivavan.explorer.ExplorerApplication;
import com.mivavan.explorer.ExplorerConst.ExplorerMode;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.engine.ExplorerDragArgs;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.engine.IOnFileLoadListener;
import com.mivavan.explorer.engine.filesystem.special.BookmarkRootEntry;
import com.mivavan.explorer.engine.filesystem.special.SpecialEntryFactory;
import com.mivavan.explorer.engine.filesystem.special.TemporaryDirectory;
import com.mivavan.explorer.ui.adapter.ExplorerAdapter.OnLoadListener;
import com.mivavan.explorer.ui.adapter.FilteredExplorerAdapter;
import com.mivavan.explorer.ui.fragment.viewer.ViewerFactory;
import com.mivavan.explorer.ui.fragment.viewer.ViewerFragment;
import com.mivavan.explorer.ui.gesture.GestureArgs;
import com.mivavan.explorer.ui.gesture.GestureSource;
import com.mivavan.explorer.ui.gesture.GestureTarget;
import com.mivavan.explorer.ui.gesture.listener.GestureListener.LazyGestureListener;
import com.mivavan.explorer.ui.gesture.widget.GestureTextView;
import com.mivavan.explorer.ui.view.ExplorerView;
import com.mivavan.explorer.ui.view.FilePathView;
import com.mivavan.explorer.ui.view.TouchLinearLayout;
import com.mivavan.explorer.utils.FileUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.f;

import java.io.IOException;

public class ExplorerFragment extends BaseExplorerFragment implements
		IOnFileLoadListener, OnLoadListener {
	/**
	 * Viewer currently placed in mViewerResId, or null while the list is shown; it is cleared
	 * later, in a posted runnable, once browsing resumes.
	 */
	ViewerFragment mViewer = null;
	private ViewSwitcher mSwitcher;
	/**
	 * Last entry that onLoad accepted as browsable or viewable; it is the drop target for the path
	 * bar and the reference point for recheck.
	 */
	ExplorerEntry mCurrentFile;

	private int mLayoutResId;

	private int mViewerResId;

	/**
	 * Stops at the first entry that forces a reload. Example with /a/b shown: deleting /a/b loads
	 * /a; renaming /a/b/c reloads /a/b; deleting /a/b/c over FILE removes c from the adapter and
	 * notifies once after the loop.
	 */
	private void recheck(ACTION flag, ExplorerEntry... filters) {
		if (mCurrentFile == null || filters == null || filters.length == 0)
			return;
		ExplorerEntry current;
		ExplorerEntry parent;
		try {
			current = mCurrentFile;
			parent = current.getQuickParent(getActivity());
		} catch (IOException e) {
			e.printStackTrace();
			// If the parent can't be resolved, nothing is refreshed.
			return;
		}
		boolean needRefresh = false;

		for (ExplorerEntry file : filters) {
			// The shown entry itself changed; after delete or rename it no longer exists under its
			// old path, so the view moves up to the parent.
			if (mCurrentFile.equals(file)) {				
				if (flag == ACTION.DELETE || flag == ACTION.RENAME){
					onLoad(parent);
				}
				else {
					onLoad(current);					
				}
				return;
			}
			ExplorerEntry fileParent;
			try {
				fileParent = file.getQuickParent(getActivity());
			} catch (IOException e) {
				e.printStackTrace();
				// A failed lookup skips only this entry; the others are still checked.
				continue;
			}
			if (parent != null && parent.equals(file)) {
				onLoad(current);
				return;
			}
			// The entry is a direct child of the shown directory.
			if (fileParent != null && mCurrentFile.equals(fileParent)) {
				switch (flag) {
				case DELETE:
					// Only FILE and SMB listings are edited in place; other protocols fall through
					// to default and reload the whole directory.
					if (mCurrentFile.getProtocolType() == ProtocolType.FILE ||
							mCurrentFile.getProtocolType() == ProtocolType.SMB) {
						// remove the entry in place instead of reloading
						mAdapter.remove(file, false);
						// The notify waits until the loop ends, so several removals cause a single
						// refresh.
						needRefresh = true;
						break;
					}
				default:
					onLoad(current);
					return;					
				}
			}
		}
		if (needRefresh){
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setupDragDrop() {
		mExplorerView.setupDragDrop(mDragDropFragment.getObverser(),
				new LazyGestureListener() {

					@Override
					public void onGestureExcute(GestureSource src, int x,
							int y, GestureArgs args, GestureTarget dest) {
						// A null target, such as a drop on empty space, does nothing. Dropping one
						// file back onto itself in the same view opens its context menu; any other
						// drop lets excuteDrop choose the action, which runs on the files plus the
						// target.
						ExplorerEntry target = mExplorerView.getFileAt(dest,
								x, y);
						final ExplorerEntry[] files = ((ExplorerDragArgs) args)
								.getFiles();						
						if (target != null) {
							if (dest == src && files.length == 1
									&& files[0].equals(target)) {
								showContextMenu(mExplorerView.getView(x, y),
										target);
							} else {
								final ExplorerEntry fTarget = target;
								FileUtils.excuteDrop(getActivity(),
										new Consumable() {

											@Override
											public boolean consume(Object param) {
												ACTION action = (ACTION) param;
												ExplorerEntry[] entrys = FileUtils
														.union(files, fTarget);
												mExcutorFragment.doAction(
														action, entrys);
												return true;
											}
										}, files, target);
							}
						}
					}
				});

	}

	@Override
	public ExplorerEntry getCurrentFile() {
		return mCurrentFile;
	}

	@Override
	public void onAction(ACTION action, ExplorerEntry... entrys) {
		// File-changing actions leave multi-select before recheck edits the listing. Bookmark and
		// temp actions reload only while that virtual directory is shown, using a fresh instance.
		// REFRESH reloads only when its first entry is the current file.
		switch (action) {
		case DELETE:
		case RENAME:
		case CUT:
		case COPY:
		case EXTRACT_TO:
		case EXTRACT_HERE:
		case EXTRACT_AND_CREATE_FOLDER:
		case ZIP:
		case CREATE_DIRECTORY:
		case CHANGE_MODE:
			mMultichoiceHelper.onModeChange(ExplorerMode.NORMAL);
			recheck(action, entrys);
			break;
		case ADD_BOOKMARK:
		case REMOVE_BOOKMARK:
		case CLEAR_BOOKMARK:
			if (mCurrentFile instanceof BookmarkRootEntry)
				onLoad(new BookmarkRootEntry(getActivity()));
			break;
		case ADD_TO_TEMP:
		case REMOVE_TEMP:
		case CLEAR_TEMP:
			if (mCurrentFile instanceof TemporaryDirectory)
				onLoad(new TemporaryDirectory(getActivity()));
			break;
		case REFRESH:
			if (entrys[0].equals(mCurrentFile)) {
				onLoad(mCurrentFile);				
			}
		}
	}

	@Override
	public boolean onActiveChanged(boolean active) {
		boolean isActive = super.onActiveChanged(active);
		if (isActive) {
			// The active indicator is used only with multiple panes and while the fragment is
			// attached.
			if (MULTI_INSTANCE && isAdded())
				mFilePathHelper.mActivedIndic
						.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
		}
		return isActive;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mExplorerRetainer.addFileLoadListener(this);
		// Relies on mExplorerView and mFilePathHelper from onCreateView; the adapter must exist
		// before MultiChoiceHelper and setAdapter use it.
		mAdapter = new FilteredExplorerAdapter(getActivity());
		mAdapter.setOnLoadListener(this);
		mAdapter.loadSetting();
		mAdapter.setHandler(mExplorerRetainer.getExceptionHandler());
		mExplorerView.setOnItemClickListener(this);
		mExplorerView.setAdapter(mAdapter);
		mAdapter.setErrorListener(mExplorerView);
		mMultichoiceHelper = new MultiChoiceHelper(mAdapter);

		setupDragDrop();
		mFilePathHelper.setup();
		if (mCurrentFile != null)
			onLoad(mCurrentFile);

		// Posted so that activation runs after this setup has finished.
		postRunnable(new Runnable() {

			@Override
			public void run() {
				onActiveChanged(true);
			}
		});
		super.onPostActivityCreated();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle b = getArguments();
		// Both ids come from the arguments; a missing key yields 0.
		mLayoutResId = b.getInt("LAYOUTRESID");
		mViewerResId = b.getInt("VIEWERRESID");
		LayoutInflater themedInflater;
		// Applies the drawer theme from the preferences; on any failure the plain inflater is
		// used.
		try {
			themedInflater = inflater.cloneInContext(new ContextThemeWrapper(
					getActivity(), ExplorerPreference
							.getDrawerThemeResId(getActivity())));
		} catch (Throwable e) {
			e.printStackTrace();
			themedInflater = inflater;
		}
		View root = themedInflater.inflate(mLayoutResId, null);
		((TouchLinearLayout) root).setOnActiveListener(this);
		mSwitcher = (ViewSwitcher) find(root, R.id.switcher_explorer);

		mExplorerView = (ExplorerView) find(root, R.id.explorerview);
		View textEmpty = root.findViewById(R.id.text_empty);
		View viewLoading = root.findViewById(R.id.layout_loading);
		mExplorerView.setEmptyView(textEmpty, viewLoading);
		// The footer is added only when isAwesome is false; mAdLoaded is set from the load
		// callback and read by onPrepareLoading.
		if (!ExplorerApplication.isAwesome(getActivity())) {
			adView = inflater
					.inflate(R.layout.include_admob, container, false);
			mAdView = (AdView) adView.findViewById(R.id.adView);
			d_2 adRequest = new f().a();
			mAdView.setAdListener(new a_2() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					mAdLoaded = true;
				}
			});
			mAdView.a(adRequest);
			mExplorerView.addFooterView(adView);
		}
		mFilePathHelper = new FilePathHelper();
		mFilePathHelper.setup(root);
		return root;
	}

	@Override
	public void onLoad(final ExplorerEntry dir) {
		// Normalizes the entry with getEntry, then loads it with no highlighted file at position
		// 0.
		ExplorerEntry file = FileUtils.getEntry(dir);
        onLoad(file, null, 0);
	}

    public void onLoad(final ExplorerEntry file, String highlighFile, int position) {
		// When the viewer is showing and the adapter's own directory is requested again, flip back
		// to the list right away.
		if (mSwitcher.getDisplayedChild() == 1
				&& file.equals(mAdapter.getCurrentDirectory()))
			mSwitcher.setDisplayedChild(0);
		if (mMultichoiceHelper.getCurrentMode() == ExplorerMode.MULTI)
			mMultichoiceHelper.onModeChange(ExplorerMode.NORMAL);
		// A browsable entry goes to the list, a viewable one to a viewer, and any other entry
		// leaves the state unchanged.
		if (file.canBrowse(getActivity())) {
			// browsable
			if (mViewer != null){
				mSwitcher.setDisplayedChild(0);
				final ViewerFragment viewer = mViewer;
				// Removal uses the captured viewer; mViewer is cleared only if no later onLoad has
				// replaced it.
				postRunnable(new Runnable(){

					@Override
					public void run() {
						getActivity().getSupportFragmentManager()
						.beginTransaction()
						.remove(viewer)
						.commit();
						if (mViewer == viewer)
							mViewer = null;
					
					}					
				});				
			}
			mFilePathHelper.load(file);
			mCurrentFile = file;
			mExplorerView.loadFile(mCurrentFile, highlighFile, position);
			refreshActionBarIcon();
		} else if (ViewerFactory.isViewable(getActivity(), file)) {
			// mCurrentFile and the path bar change only when a viewer was actually created.
			mViewer = ViewerFactory.getViewer(getActivity(),
					file, false);
			if (mViewer != null) {
				mFilePathHelper.load(file);
				mCurrentFile = file;
				getFragmentManager().beginTransaction()
						.replace(mViewerResId, mViewer).commitAllowingStateLoss();
				mSwitcher.setDisplayedChild(1);
				refreshActionBarIcon();
			}
		}
	}

	/**
	 * Drives the path bar and the drop hint that appears over it during drags.
	 */
	class FilePathHelper extends GestureViewAnimator {
		private FilePathView mFilePathView;
		private GestureTextView mDropHintText;
		View mActivedIndic;

		final void load(ExplorerEntry file) {
			mFilePathView.onLoad(file);
		}

		final void setup() {
			mFilePathView.setFileLoadListener(mExplorerRetainer
					.getLazyLoadListener());
			mDropHintText.setGestureListener(new LazyGestureListener() {

				@Override
				public void onGestureExcute(GestureSource src, int x, int y,
						GestureArgs args, GestureTarget dest) {
					// The target is read when the drop happens, so items land in whatever
					// directory is shown at that moment.
					final ExplorerEntry fTarget = mCurrentFile;
					final ExplorerEntry[] files = ((ExplorerDragArgs) args)
							.getFiles();
					FileUtils.excuteDrop(getActivity(), new Consumable() {

						@Override
						public boolean consume(Object param) {
							ACTION action = (ACTION) param;
							ExplorerEntry[] entrys = FileUtils.union(files,
									fTarget);
							mExcutorFragment.doAction(action, entrys);
							return true;
						}
					}, files, fTarget);

				}
			});
			mDropHintText.setGestureInOutListener(new HoveringGestureInOutListener());
			mDragDropFragment.getObverser().addDroppable(mDropHintText);
			mDragDropFragment.addGestureListener(this);
			setup(getActivity(), mFilePathView, mDropHintText);

		}

		@Override
		public void onGestureEnd(GestureSource src) {
			// Skips the end animation once the fragment is detached.
			if (isAdded()) super.onGestureEnd(src);
		}
		
		@Override
		public void onGestureStart(GestureSource src, int x, int y,
				GestureArgs args) {
			// The hint appears only for drags from another list whose first file isn't special (or
			// that carry no files), and only when the shown entry is a directory that is a
			// bookmark root, the temporary directory, or not special. The text matches that
			// destination.
			ExplorerDragArgs explorerArgs = (ExplorerDragArgs) args;
			if (isAdded() &&
					(!explorerArgs.getAdapterView().equals(mExplorerView)) &&
					(explorerArgs.getFiles().length <= 0 || !SpecialEntryFactory
							.isSpecial(
									FileUtils.getEntry(explorerArgs.getFiles()[0]), true))) {
				ExplorerEntry file = FileUtils
						.getEntry(mCurrentFile);
				if (file != null
						&& file.isDirectory()
						&& (file instanceof BookmarkRootEntry
								|| file instanceof TemporaryDirectory || !SpecialEntryFactory
									.isSpecial(file, true))) {
					if (file instanceof BookmarkRootEntry)
						mDropHintText.setText(R.string.drop_to_bookmark);
					else {
						if (file instanceof TemporaryDirectory)
							mDropHintText.setText(R.string.drop_to_temporary);
						else mDropHintText.setText(R.string.drop_to_current_dir);
					}
					super.onGestureStart(src, x, y, args);
				}
			}
		}

		/**
		 * Looks up the views used by setup() and load(); onCreateView calls it before
		 * onActivityCreated calls setup().
		 */
		public void setup(View root) {
			mActivedIndic = find(root, R.id.layout_actived_indic);
			mFilePathView = (FilePathView) find(root, R.id.view_file_path);
			mDropHintText = (GestureTextView) find(root, R.id.text_drop_hint);
		}
	}

	private FilePathHelper mFilePathHelper;
	private AdView mAdView;
	private View adView;
	/**
	 * True once an ad has loaded.
	 */
	boolean mAdLoaded = false;
	
	@Override
	public void onLoaded() {
		if (mAdView != null) mAdView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPrepareLoading() {
		// Hides the ad while loading, but only after one has loaded.
		if (mAdView != null && mAdLoaded) mAdView.setVisibility(View.INVISIBLE);
	}
}
