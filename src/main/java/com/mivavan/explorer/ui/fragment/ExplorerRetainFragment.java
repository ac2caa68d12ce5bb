/*
 * Holds the browsing state that must outlive activity re-creation: the current entry, the
 * registered load listeners and the active explorer fragment. Every navigation funnels into the
 * five-argument load(). It resolves the entry and follows links asynchronously. It hands APKs,
 * ebooks and non-viewable files to the action executor or a viewer, and otherwise sets
 * mCurrentFile and notifies listeners. The back key climbs to the parent, and onActivityResult
 * turns returned paths, actions and profiles into loads or executor actions. mActionExcutor is
 * only found in onActivityCreated, so any load that reaches the executor needs that to have run
 * first.
 */
package com.mivavan.explorer.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mivavan.explorer.Analytics;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.exception.ExceptionHandler;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.MasterFactory;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.engine.IOnFileLoadListener;
import com.mivavan.explorer.engine.filesystem.special.CloudRootEntry;
import com.mivavan.explorer.engine.filesystem.special.ExplorerRootEntry;
import com.mivavan.explorer.engine.filesystem.special.NetworkProfileEntry;
import com.mivavan.explorer.engine.filesystem.special.NetworkRootDirectory;
import com.mivavan.explorer.ui.activity.EditProfileActivity;
import com.mivavan.explorer.ui.fragment.viewer.ViewerFactory;
import com.mivavan.explorer.ui.view.actionpanel.QuickActionPanel;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.utils.SuperToast;

import java.util.ArrayList;

public class ExplorerRetainFragment extends BaseFragment {
	private ActionExcutorFragment mActionExcutor;
	private ExceptionHandler mExceptionHandler = new ExceptionHandlerImpl(this);
	/**
	 * Listener handed out for lazy loading. Every entry it receives goes through forceLoad, so
	 * APKs and ebooks are browsed rather than opened.
	 */
	private IOnFileLoadListener mLoadListener = new IOnFileLoadListener() {

		@Override
		public void onLoad(ExplorerEntry file) {
			forceLoad(file);
		}
	};
	/**
	 * Plain listeners hear every load. ExplorerFragment listeners hear one only when it targets
	 * all of them, or when they are mCurrentMainFileLoader, which setActiveExplorerFragment sets.
	 */
	private ArrayList<IOnFileLoadListener> mFileLoadListeners = new ArrayList<IOnFileLoadListener>();
	private IOnFileLoadListener mCurrentMainFileLoader;

	/**
	 * One managed panel and one managed dialog at a time. Starting a new one dismisses the
	 * previous one, and a configuration change dismisses both.
	 */
	private QuickActionPanel mShowing;
	private Dialog mShowingDialog;

	ExplorerEntry mCurrentFile = null;
	private BaseExplorerFragment mActiveExplorerFragment;

	private boolean browseParent() {
		// The root has no parent, so false lets the back key fall to the caller's default
		// handling.
		if (mCurrentFile instanceof ExplorerRootEntry) {
			return false;
		}
		FileUtils.getParentAsync(getActivity(), mCurrentFile, new SimpleTaskCallback<ExplorerEntry>() {
			@Override
			public void onFail(Throwable error) {
				// Parent lookup is asynchronous, so both callbacks re-check liveness before
				// touching the activity.
				if (isAlive()) {
					SuperToast.showError(getActivity(), error.getMessage());
				}
			}

			@Override
			public void onSuccess(ExplorerEntry result) {
				if (isAlive()) {
					ExplorerEntry oldFile = mCurrentFile;
					// Assigned before load so the old entry can be passed as the highlight. load
					// then reassigns it to the resolved entry.
					mCurrentFile = result;
					// highlight the directory we came from
					load(mCurrentFile, oldFile, 2, false, false);
				}
			}
		});

		return true;
	}

	/**
	 * Core navigation. If oldFile is non-null and event is non-zero, an ExplorerFragment receives
	 * oldFile's path and the event along with the entry. all=true notifies every ExplorerFragment,
	 * not just the main loader. forceLoad=true skips the APK and ebook hand-off.
	 */
	final void load(ExplorerEntry file, ExplorerEntry oldFile, int event, boolean all,
		boolean forceLoad) {
		FragmentActivity activity = getActivity();
		ExplorerEntry browse = FileUtils.getEntry(file);
		if (browse == null) {
			// A null entry ends the load here and leaves mCurrentFile unchanged.
			SuperToast.showError(activity, R.string.err_invalid_file_link);
			return;
		}
		if (browse.isLink()) {
			// The link target is loaded by recursing with every other argument unchanged, so a
			// chain of links is followed one hop per call.
			FileUtils.getLinkSrcAsync(getActivity(), browse, new SimpleTaskCallback<ExplorerEntry>() {

				@Override
				public void onFail(Throwable error) {
					if(isAlive()){
						SuperToast.showError(getActivity(), error.getMessage());
					}
					
				}

				@Override
				public void onSuccess(ExplorerEntry target) {
					if(isAlive()){
						load(target, oldFile, event, all, forceLoad);
					}
				}
			});
		} else if ((browse.getType() == FILETYPE.APK || browse.getType() == FILETYPE.EBOOK)
			&& !forceLoad) {
			mActionExcutor.open(browse);
		} else {
			// A file that cannot be browsed opens in the full viewer if the viewer asks for that,
			// and goes to the executor if it is not viewable. Otherwise it falls through and is
			// loaded in place like a directory.
			if (browse.isFile() && !browse.canBrowse(activity)) {
				final boolean isViewable = ViewerFactory.isViewable(activity, browse);
				if (isViewable) {
					if (ViewerFactory.shouldOpenFullView(activity, browse)) {
						ViewerFactory.displayFile(getActivity(), browse);
						return;
					}
				} else {
					mActionExcutor.open(browse);
					return;
				}

			}
			// Reached only after every early return, so opening a file never replaces the current
			// entry.
			mCurrentFile = browse;

			for (IOnFileLoadListener l : mFileLoadListeners) {
				if (l != null) {
					if (l instanceof ExplorerFragment) {
						if (all || l == mCurrentMainFileLoader) {
							if (oldFile != null && event != 0) {
								((ExplorerFragment) l).onLoad(browse, oldFile.getPath(), event);
							} else {
								l.onLoad(browse);
							}
						}
					} else {
						// Listeners other than ExplorerFragment are notified whatever all says.
						l.onLoad(browse);
					}
				}

			}
		}

	}

	private void loadStartup(boolean setupStartup) {
		String path = null;
		String oldPath = null;
		// Launch arguments are read only on the first setup. If they give no path, the
		// startup-directory preference is used.
		if (setupStartup && getArguments() != null) {
			path = getArguments().getString("com.mivavan.filemanager/path");
			oldPath = getArguments().getString("com.mivavan.filemanager/highLight");
		}

		ExplorerEntry newFile = null;
		ExplorerEntry oldFile = null;
		if (TextUtils.isEmpty(path)) {
			path = ExplorerPreference.getStartUpDirPath(getActivity());
		}

		try {
			if (!TextUtils.isEmpty(path)) {
				newFile = MasterFactory.getInstance().createEntry(this.getActivity(),
					ProtocolType.createProtocol(path), path, "", "");
			}
			if (!TextUtils.isEmpty(oldPath)) {
				oldFile = MasterFactory.getInstance().createEntry(this.getActivity(),
					ProtocolType.createProtocol(oldPath), oldPath, "", "");
			}
		} catch (Exception e) {
			// Any failure, even in building only the highlight entry, replaces the target with the
			// explorer root. For example, a bad highLight path discards a valid path.
			SuperToast.showError(this.getActivity(), e.getMessage());
			newFile = ExplorerRootEntry.getInstance(this.getActivity());
		}

		// Event 6 is passed only when a highlight path was given; otherwise 0 makes it a plain
		// load that reaches every explorer listener.
		load(newFile, oldFile, TextUtils.isEmpty(oldPath) ? 0 : 6, true,
			false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActionExcutor = (ActionExcutorFragment) findFragmentByTag("ActionExcutorFragment");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 202: {
				// Request 202 carries either a single path to browse or open, or an action plus a
				// list of paths for the executor.
				if (data != null) {
					String path = data.getStringExtra("com.mivavan.filemanager/path");
					String action = data.getStringExtra("com.mivavan.filemanager/action");
					if (!TextUtils.isEmpty(path)) {
						try {
							ExplorerEntry file = MasterFactory.getInstance().createEntry(
								getActivity(), ProtocolType.createProtocol(path), path, "", "");
							if (file != null) {
								// Browsable entries are loaded. Anything else opens directly in
								// the viewer, without load's APK and ebook checks.
								boolean isDir = file.canBrowse(getActivity());
								if (isDir) {
									load(file);
								} else {
									ViewerFactory.displayFile(getActivity(), file);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							SuperToast.showError(getActivity(), e.getMessage());
						}
					} else if (!TextUtils.isEmpty(action)) {
						ACTION pickAction = ACTION.create(action);
						String[] paths = data.getStringArrayExtra("com.mivavan.filemanager/paths");

						ExplorerEntry[] dests = new ExplorerEntry[paths.length];
						MasterFactory factory = MasterFactory.getInstance();
						// If building any one entry fails, the whole action is skipped and the
						// error is only printed.
						try {
							for (int i = 0; i < paths.length; i++) {

								dests[i] = factory.createEntry(getActivity(),
									ProtocolType.createProtocol(paths[i]), paths[i], null, null);
							}

							mActionExcutor.doAction(pickAction, dests);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
				break;
			case 203: {
				if (resultCode == Activity.RESULT_OK) {
					Profile profile = data.getParcelableExtra("com.mivavan.filemanager/profile");
					// The profile gets its id from the database insert before the refresh and the
					// bookmark use it.
					profile.setId(DbHelper.getInstance(getActivity()).addProfile(profile));
					ProtocolType protocol = profile.getProtocol();
					// Cloud profiles refresh the cloud root; every other protocol refreshes the
					// network root.
					if (protocol.isCloud()) {
						mActionExcutor.doAction(ACTION.REFRESH, new CloudRootEntry(getActivity()));
						Analytics.sendAnalytics(getActivity(), "USAGE",
							"Added new cloud profile: " + protocol.name());
					} else {
						mActionExcutor
							.doAction(ACTION.REFRESH, new NetworkRootDirectory(getActivity()));
						Analytics.sendAnalytics(getActivity(), "USAGE",
							"Added new network profile: " + protocol.name());
					}

					mActionExcutor.doAction(ACTION.ADD_BOOKMARK,
						NetworkProfileEntry.create(getActivity(), profile));

				}
			}
				break;

			case 208:
				if (resultCode == Activity.RESULT_OK) {
					Profile profile = data.getParcelableExtra("com.mivavan.filemanager/profile");
					Analytics.sendAnalytics(getActivity(), "USAGE",
						"Added new network profile: " + profile.getProtocol().name());
					mActionExcutor.doAction(ACTION.ADD_BOOKMARK,
						NetworkProfileEntry.create(getActivity(), profile));
				}
				// falls through to refresh the network root
			case 209:
				// Shared by 208 and 209; the network root is refreshed only on RESULT_OK.
				if (resultCode == Activity.RESULT_OK) {
					mActionExcutor.doAction(ACTION.REFRESH, new NetworkRootDirectory(getActivity()));
				}
				break;

			case 210: {
				if (resultCode == Activity.RESULT_OK) {
					Profile profile = data.getParcelableExtra("com.mivavan.filemanager/profile");
					// A profile found by network scanning opens in the editor as request 208, so
					// its result comes back to case 208 and is bookmarked.
					EditProfileActivity.startActivity(getActivity(),
						208, profile);
					Analytics.sendAnalytics(getActivity(), "USAGE",
						"Added new network profile from network scanning");
				}
			}
				break;
		}
	}

	public void addFileLoadListener(IOnFileLoadListener l) {
		mFileLoadListeners.add(l);
	}

	public void clearListener() {
		// Drops every listener and the active fragment. mCurrentMainFileLoader keeps its value
		// until setActiveExplorerFragment replaces it.
		mFileLoadListeners.clear();
		mActiveExplorerFragment = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mShowing != null && mShowing.isShowing()) {
			mShowing.dismiss();
			mShowing = null;
		}
		if (mShowingDialog != null && mShowingDialog.isShowing()) {
			mShowingDialog.dismiss();
			mShowingDialog = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained, so mCurrentFile, the listeners and isFirstLoad survive activity re-creation.
		// This is why postSetup can reload instead of starting over.
		setRetainInstance(true);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back always goes to the parent directory; other keys go to the active fragment,
				// if there is one.
				return browseParent();
			default:
				if (mActiveExplorerFragment != null) {
					return mActiveExplorerFragment.onKeyDown(keyCode, event);

				} else {
					return false;
				}
		}
	}

	private boolean isFirstLoad = true;

	public void forceLoad(ExplorerEntry file) {
		load(file, null, 0, false, true);
	}

	public ExceptionHandler getExceptionHandler() {
		return mExceptionHandler;
	}

	public IOnFileLoadListener getLazyLoadListener() {
		return mLoadListener;
	}

	public void load(ExplorerEntry file) {
		load(file, null, 0, false, false);
	}

	public void postSetup() {
		// The first setup reads the launch arguments. Later setups reload the current entry and
		// notify every explorer listener.
		if (isFirstLoad) {
			loadStartup(true);
			isFirstLoad = false;
		} else {
			if (mCurrentFile != null)
				load(mCurrentFile, null, 0, true, false);
		}
	}

	public void setActiveExplorerFragment(BaseExplorerFragment fragment) {
		// The previous fragment is told it is inactive. The new one is not told here that it
		// became active.
		if (mActiveExplorerFragment != null) {
			mActiveExplorerFragment.onActiveChanged(false);
		}
		mActiveExplorerFragment = fragment;

		// Only an ExplorerFragment becomes the main loader and supplies the current entry; other
		// kinds leave both unchanged.
		if (mActiveExplorerFragment instanceof ExplorerFragment) {
			mCurrentMainFileLoader = ((ExplorerFragment) fragment);
			mCurrentFile = ((ExplorerFragment) fragment).getCurrentFile();
		}

	}

	public void startManage(Dialog dialog) {
		// Dismisses the dialog being replaced, if it is still showing, before tracking the new
		// one.
		if (mShowingDialog != null && mShowingDialog.isShowing()) {
			mShowingDialog.dismiss();
		}
		this.mShowingDialog = dialog;
	}

	public void startManage(QuickActionPanel pa) {
		if (mShowing != null && mShowing.isShowing()) {
			mShowing.dismiss();
		}
		this.mShowing = pa;
	}
}
