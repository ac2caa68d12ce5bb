/*
 * Hosts the file manager's main screen. onCreate finds or adds three headless fragments by tag
 * (retainer, action executor, drag-drop), passes any path from the launching intent to the
 * retainer, and then builds the UI, either directly or after a first-run prompt. setupUI inflates
 * the layout, fills up to three host slots with fragments chosen by the current orientation's
 * layout string, and then calls postSetup on each of them from a posted runnable. A stateSaved
 * flag, kept across lifecycle callbacks, defers UI rebuilds to onResume whenever a fragment commit
 * would come after the state was saved. The inner SlidingDrawerHolder runs a drawer of temporary
 * files, fed by executor action events and by drag-and-drop.
 */
package com.mivavan.filemanager.android.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.SlidingDrawer;

import com.mivavan.common.licensing.DefaultLicenseCheckerCallback;
import com.mivavan.common.licensing.MarketLicensingWrapper;
import com.mivavan.common.menuinflater.SimpleMenu;
import com.mivavan.common.utils.LocaleUtil;
import com.mivavan.explorer.local.FileEntry;
import com.mivavan.explorer.local.compressed.CompressedEntry;
import com.mivavan.explorer.local.root.ShellInterface;
import com.mivavan.explorer.local.root.ShellSession;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.util.ExplorerArrayUltil;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerDragArgs;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.engine.IOnActionConfirmListener;
import com.mivavan.filemanager.android.engine.IOnActionListener;
import com.mivavan.filemanager.android.engine.TempBoxHolder;
import com.mivavan.filemanager.android.engine.task.DeleteTask;
import com.mivavan.filemanager.android.ui.adapter.TempFilesAdapter;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.android.ui.dialog.TipDialog;
import com.mivavan.filemanager.android.ui.fragment.ActionExcutorFragment;
import com.mivavan.filemanager.android.ui.fragment.ActionbarFragment;
import com.mivavan.filemanager.android.ui.fragment.BaseFragment;
import com.mivavan.filemanager.android.ui.fragment.CollapseHolderFragment;
import com.mivavan.filemanager.android.ui.fragment.DragDropFragment;
import com.mivavan.filemanager.android.ui.fragment.ExplorerFragment;
import com.mivavan.filemanager.android.ui.fragment.ExplorerRetainFragment;
import com.mivavan.filemanager.android.ui.fragment.FragmentInfo;
import com.mivavan.filemanager.android.ui.view.ExplorerListView;
import com.mivavan.filemanager.utils.CommonUtils;
import com.mivavan.filemanager.utils.FileUtils;
import com.mivavan.filemanager.utils.LazyListeners;
import com.mivavan.filemanager.utils.ResourceHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.dalritro.ad.AdUtil;

import vn.lmchanh.lib.widget.gesture.GestureArgs;
import vn.lmchanh.lib.widget.gesture.GestureRootFrameLayout;
import vn.lmchanh.lib.widget.gesture.GestureSource;
import vn.lmchanh.lib.widget.gesture.GestureTarget;
import vn.lmchanh.lib.widget.gesture.GestureTempView;
import vn.lmchanh.lib.widget.gesture.dragdrop.DragDropObverser;
import vn.lmchanh.lib.widget.gesture.listener.GestureInOutListener;
import vn.lmchanh.lib.widget.gesture.listener.GestureListener;
import vn.lmchanh.lib.widget.gesture.widget.GestureImageView;
import vn.lmchanh.lib.widget.gesture.widget.GestureTextView;

/**
 * The three headless fragments survive every setupUI call; only the visible fragments and the
 * drawer holder are recreated each time.
 */
public class ExplorerFragmentActivity extends FragmentActivity {
	/**
	 * Passed with SALT to the licensing check in onCreate, which runs only when AdUtil.hasAd() is
	 * false.
	 */
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Preference singleton that supplies the theme, layouts, feature flags and directories used
	 * throughout the activity.
	 */
	private ExplorerPreference mPref = ExplorerPreference.getInstance();

	/**
	 * Number of consecutive fragment host views found in the current layout, from 0 to 3. setupUI
	 * recomputes it, and it bounds the slot loop there.
	 */
	private int mFragmentSlotCount;

	private ActionExcutorFragment  mExcutorFragment;
	private ExplorerRetainFragment mExplorerRetainer;
	private DragDropFragment 	   mDragDropFragment;
	
	/**
	 * Rebuilt on every setupUI because setContentView replaces the drawer views the holder points
	 * to.
	 */
	private SlidingDrawerHolder mDrawerHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Locale, theme and the fullscreen flag are applied before super.onCreate, so restored
		// fragments and the later setContentView inflate with them.
		LocaleUtil.setLocale(this);
		setTheme(mPref.getTheme());

		if (mPref.hideStatusBar()) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		
		final FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
		// After recreation the fragment manager restores these fragments, so a new instance is
		// made only when the tag lookup finds none; this keeps them from being duplicated.
		mExplorerRetainer = (ExplorerRetainFragment) getSupportFragmentManager().findFragmentByTag("ExplorerRetainFragment");
		mExcutorFragment = (ActionExcutorFragment) getSupportFragmentManager().findFragmentByTag("ActionExcutorFragment");
		mDragDropFragment = (DragDropFragment) getSupportFragmentManager().findFragmentByTag("DragDropFragment");
		// Also gates the intent path below: a restored retainer keeps its own state, so the launch
		// path is not applied to it again.
		final boolean retainerRestored = mExplorerRetainer != null;
		if (!retainerRestored) {
			mExplorerRetainer = new ExplorerRetainFragment();
			fTransaction.add(mExplorerRetainer, "ExplorerRetainFragment");
		}
		if (mExcutorFragment == null) {
			mExcutorFragment = new ActionExcutorFragment();
			fTransaction.add(mExcutorFragment, "ActionExcutorFragment");
		}
		if (mDragDropFragment == null) {
			mDragDropFragment = new DragDropFragment();
			fTransaction.add(mDragDropFragment, "DragDropFragment");
		}
		// A single commit adds every headless fragment that was missing.
		fTransaction.commit();

		final Intent intent = getIntent();
		final String intentPath = getIntentFilePath(intent);
		if (intentPath != null && !retainerRestored){
			Bundle arguments = new Bundle();
			arguments.putString("com.mivavan.filemanager/path", intentPath);
			// exitOnBack is copied only when the intent carries extras; otherwise the key is left
			// out of the arguments.
			if (intent.getExtras() != null){
				arguments.putBoolean("com.mivavan.filemanager/exitOnBack", intent.getBooleanExtra("com.mivavan.filemanager/exitOnBack", false));
			}
			mExplorerRetainer.setArguments(arguments);
		}

		// On the first run, directories are created and the native-mode prompt may appear before
		// setupUI; the tip dialog is shown only on later runs.
		if (mPref.isFirstRun()) {
			mPref.setFirstRun(false);
			runFirstTime();
		} else {
			setupUI();
			TipDialog.showTip(this);
		}
		
		if (!AdUtil.hasAd()) {
			MarketLicensingWrapper.getInstance(this).doCheck(
					BASE64_PUBLIC_KEY, SALT,
					new DefaultLicenseCheckerCallback(this));
		}
	}
	
	@Override
	protected void onDestroy() {
		// Releases the root shell sessions opened through ShellSession when the activity is
		// destroyed.
		super.onDestroy();
		if (!AdUtil.hasAd()){
			MarketLicensingWrapper.getInstance(this).onDestroy();
		}
		ShellSession.releaseSessions();
	}

	private String getIntentFilePath(Intent intent) {
		String path = null;
		if (intent != null){
			if (intent.getExtras() != null){
				path = intent.getExtras().getString("com.mivavan.filemanager/path");
			}
			if (TextUtils.isEmpty(path)){
				Uri uri = intent.getData();
				if (uri != null){
					path = uri.toString();
				}
			}
		}

		return path;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// A drag in progress refers to views that are about to be replaced, so it is cancelled and
		// the drop targets are cleared before the rebuild.
		mDragDropFragment.getObverser().cancelGesture();
		mDragDropFragment.clear();
		
		// Once state has been saved, the fragment commit in setupUI would be illegal, so the
		// rebuild is queued for onResume.
		if (stateSaved) {
			pendingFragmentCommit = new Runnable() {
				@Override
				public void run() {
					setupUI();
				}
			};
		} else {
			setupUI();
		}
	}

	/**
	 * True from onSaveInstanceState or onPause until the next onStart or onResume. Only the latest
	 * queued runnable is kept, because each new assignment replaces the earlier one.
	 */
	private boolean stateSaved;
	private Runnable pendingFragmentCommit;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		stateSaved = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Set in onPause as well, so a rebuild requested while the activity is paused is deferred
		// even before onSaveInstanceState runs.
		stateSaved = true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		stateSaved = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs the deferred setupUI once the activity can commit fragments again, then drops it so
		// it does not run twice.
		if (pendingFragmentCommit != null) {
			pendingFragmentCommit.run();
			pendingFragmentCommit = null;
		}
		stateSaved = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open temp drawer. Otherwise the retainer gets the key, and if
			// it declines, the exit confirmation is shown. Back is therefore always consumed,
			// while other keys return whatever the retainer decides.
			if (!mPref.hideTempBar() && mDrawerHolder.mDrawer.isOpened()){
				mDrawerHolder.mDrawer.animateClose();
			} else if (!mExplorerRetainer.onKeyDown(keyCode, event)) {
				onExit();
			}
			result = true;
			break;
		default:
			result = mExplorerRetainer.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 207 with RESULT_OK rebuilds the whole UI, deferred the same way as in
		// onConfigurationChanged. Every other result, including 207 without RESULT_OK, goes to the
		// retainer.
		if (requestCode == 207 && resultCode == RESULT_OK) {
			if (stateSaved) {
				pendingFragmentCommit = new Runnable() {
					@Override
					public void run() {
						setupUI();
					}
				};
			} else {
				setupUI();
			}
		} else {
			mExplorerRetainer.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		String path = getIntentFilePath(intent);
		if (path != null) {
			// Resolves the path to an entry asynchronously and loads it in the retainer. The
			// retainer's exception handler sees failures first, and an error dialog appears only
			// when it does not handle them.
			MasterFactory.getInstance().createAsync(path,
					new MasterFactory.OnEntryCreatedListener() {

						@Override
						public void onSuccess(ExplorerEntry result) {
							mExplorerRetainer.load(result);
						}

						@Override
						public void onFail(Throwable exception) {
							if (!mExplorerRetainer.getExceptionHandler()
									.handle(exception)) {
								DialogUtil.showError(
										ExplorerFragmentActivity.this,
										exception.getMessage());
							}
						}
					});
		}
	}

	private Context getContext() {
		return this;
	}

	/**
	 * Counting stops at the first id that is not in the layout, so a layout holding host_1 and
	 * host_3 but not host_2 counts only one slot.
	 */
	private static final int[] fragmentHostIds = new int[]{
		R.id.layout_fragment_host_1,
		R.id.layout_fragment_host_2,
		R.id.layout_fragment_host_3
	}; 

	public void setupUI() {
		// setupUI can run several times (first run, configuration change, result 207), so the
		// listeners registered by the previous setup are dropped first.
		mExplorerRetainer.clearListener();
		mExcutorFragment.clearActionListener();
		mDragDropFragment.clear();
		
		setContentView(R.layout.activity_main_explorer);
		
		// count the slot count
		mFragmentSlotCount = 0;
		for (int i = 0; i < fragmentHostIds.length; i++) {
			if (findViewById(fragmentHostIds[i]) == null){
				break;
			} else {
				mFragmentSlotCount++;
			}
		}
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// With the temp bar hidden, the explorer holder gets full-size, zero-margin params in
		// place of those from the XML layout.
		if (mPref.hideTempBar()){
			FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			layoutParam.setMargins(0, 0, 0, 0);
			findViewById(R.id.layout_explorer_holder).setLayoutParams(layoutParam);
		}
		
		FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
		
		final ActionbarFragment actionBarFragment = new ActionbarFragment();
		CollapseHolderFragment collapseHolderFragment = new CollapseHolderFragment();
		
		fTransaction.replace(R.id.layout_toolbar_host, actionBarFragment, "ActionbarFragment");
		fTransaction.replace(R.id.layout_collapse_fragment_host, collapseHolderFragment, "CollapseHolderFragment");
		
		// Gives the nth ExplorerFragment the nth layout and viewer host. Since there are at most
		// three slots, the index stays within these three-element arrays.
		int explorerOccured = 0;
		int[] explorerResId = new int[]{
				R.layout.fragment_explorer,
				R.layout.fragment_explorer_2,
				R.layout.fragment_explorer_3
		};
		int[] viewerResId = new int[]{
				R.id.layout_viewer_host,
				R.id.layout_viewer_host_2,
				R.id.layout_viewer_host_3
		};
		final ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
		
		final String layout;
		final Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			layout = mPref.getPoitraitLayout();
		} else {
			layout = mPref.getLandscapeLayout();
		}
		// infos.get(i) expects the parsed layout string to have at least mFragmentSlotCount
		// entries.
		ArrayList<FragmentInfo> infos = FragmentInfo.parse(layout);
		for (int i = 0; i < mFragmentSlotCount; i++) {
			FragmentInfo info = infos.get(i);

			// An EMPTY tag, or a tag that yields no fragment, collapses the slot with
			// genLayoutParams(0). Other slots are sized by their numOfSlot.
			if (info.tag.equals("EMPTY")) {
				findViewById(fragmentHostIds[i]).setLayoutParams(CommonUtils.genLayoutParams(0));
			} else {
				BaseFragment fragment = FragmentInfo.getFragment(info);
				if (fragment != null){
					if (fragment instanceof ExplorerFragment){
						Bundle args = ExplorerFragment.genArgument(explorerResId[explorerOccured], viewerResId[explorerOccured]);
						fragment.setArguments(args);
						explorerOccured++;
					}
					findViewById(fragmentHostIds[i]).setLayoutParams(CommonUtils.genLayoutParams(info.numOfSlot));
					fTransaction.replace(fragmentHostIds[i], fragment, info.tag);
					fragments.add(fragment);
				} else {
					findViewById(fragmentHostIds[i]).setLayoutParams(CommonUtils.genLayoutParams(0));
				}
			}
		}

		fTransaction.commit();
		
		// setup sliding drawer after committing the fragment transaction
		mDrawerHolder = new SlidingDrawerHolder();
		// Set up only after the commit has been scheduled, because the views it looks up come from
		// the layout just set.
		mDrawerHolder.setupDrawer();
		
		// post Setup;
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				mDragDropFragment.postSetup();
				mDrawerHolder.postSetup();
				for (BaseFragment fragment : fragments) {
					fragment.postSetup();
				}
				actionBarFragment.postSetup();
				
				((GestureRootFrameLayout)findViewById(R.id.draglayout_main)).setGestureObverser(mDragDropFragment.getObverser());
			        mExplorerRetainer.postSetup();
				postSetup();
			}
		});
	}
	
	private void postSetup() {
	}

	private void runFirstTime() {
		// Creates the cache and download directories from the preferences before anything else
		// uses them.
		FileUtils.createDirectory(mPref.getCacheDir());
		FileUtils.createDirectory(mPref.getDownloadDirPath());
		// offer native mode when root access is available
		if (ShellInterface.isSuAvailable()) {
			DialogUtil.showConfirm(this,
					getString(R.string.use_native_mode),
					getString(R.string.active_native_mode_msg),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The positive button turns on native mode and then falls through to
							// the negative branch, so both buttons dismiss the dialog and build
							// the UI. Any other value does nothing here.
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								mPref.activeNativeMode(true);
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								setupUI();
								break;

							default:
								break;
							}

						}
					});
		} else {
			setupUI();
		}
	}

	public void onExit() {
		String message = getString(R.string.msg_exit_confirm);
		DialogUtil.showConfirm(this, getString(R.string.app_name), message,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Saves the retainer's current directory as the startup directory when
							// the user has asked for home to be remembered.
							if (mPref.getRememberHome()) {
								mPref.setStartUpDirPath(mExplorerRetainer.getCurrentFile().getPath());
							}
							// clearCache ends the process itself once deletion finishes; without
							// cache clearing, the process exits at once.
							if (mPref.getCacheClear()) {
								clearCache();
							} else {
								System.exit(0);
							}
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Deletes the children of the cache directory and keeps the directory itself. Every path ends
	 * in System.exit(0): success, failure after a toast, an IOException while listing, or a cache
	 * directory that is missing or not a directory.
	 */
	private void clearCache() {
		File cache = new File(mPref.getCacheDir());
		if (cache.exists() && cache.isDirectory()) {
			final ProgressDialog progress = DialogUtil
					.showProgress(getContext());

			TaskCallBack<ExplorerEntry, Void> callback = new TaskCallBack<ExplorerEntry, Void>() {
				@Override
				public void onReport(ExplorerEntry report) {
				}

				@Override
				public void onFail(Throwable exception) {
					progress.dismiss();
					DialogUtil.showToast(ExplorerFragmentActivity.this,
							exception.getMessage());

					System.exit(0);
				}

				@Override
				public void onSuccess(Void result) {
					progress.dismiss();
					System.exit(0);
				}
			};

			try {
				ArrayList<ExplorerEntry> caches = new FileEntry(cache).getChilds();
				new DeleteTask().delete(getContext(), callback,
						ExplorerArrayUltil.toArray(caches));
			} catch (IOException e) {
				System.exit(0);
			}
		} else {
			System.exit(0);
		}
	}

	/**
	 * Owns the temporary-files drawer. It listens to executor actions to keep the list current,
	 * handles taps and long presses on the list, and wires the drawer into drag-and-drop.
	 */
	private class SlidingDrawerHolder implements IOnActionListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
		private SlidingDrawer mDrawer;
		private TempFilesAdapter mTempAdapter;
		private ExplorerListView mTempsList;
		private GestureTextView  mEmptyText;
		private GestureImageView mSlideButton;
		
		public void setupDrawer(){
			// When the temp bar is hidden, only mDrawer is assigned and the other fields stay
			// null, which is why postSetup checks hideTempBar before touching them.
			mDrawer = (SlidingDrawer) findViewById(R.id.drawer_temp);
			if (mPref.hideTempBar()){
				mDrawer.setVisibility(View.GONE);
			} else {
				mSlideButton = (GestureImageView) mDrawer.findViewById(R.id.slider_indic);
				mTempsList = (ExplorerListView) mDrawer.findViewById(R.id.list_temp_files);
				mEmptyText = (GestureTextView) mDrawer.findViewById(R.id.text_empty_temporary);
				
				mTempsList.setEmptyView(mEmptyText);
				mTempAdapter = new TempFilesAdapter(getContext());
				// The adapter starts with the current contents of TempBoxHolder.
				mTempAdapter.addAll(TempBoxHolder.getInstance().getAll());
				mTempAdapter.setAdapterView(mTempsList);
				mTempsList.setAdapter(mTempAdapter);
				mTempsList.setOnItemClickListener(this);
				mTempsList.setOnItemLongClickListener(this);
				
				// Registers with the executor so that add, remove and clear actions update the
				// list through onAction.
				mExcutorFragment.addActionListener(this);
			}
		}

		/**
		 * Shows the temp-file menu; the chosen action id goes to doAction together with the given
		 * files.
		 */
		private void showActionDialog(final ExplorerEntry ...files) {
			ArrayList<MenuItem> items = SimpleMenu.inflate(getContext(), R.menu.context_menu_temp_file);
			DialogUtil.showMenu(getContext(), getString(R.string.temp_files), items, new IOnActionConfirmListener() {

				@Override
				public void onAction(int actionId) {
					doAction(actionId, files);
				}
			});
		}

		public void postSetup() {
			if (!ExplorerPreference.getInstance().hideTempBar()){
				setupDragDrop();
			}
		}
		
		public void setupDragDrop() {
			if (mPref.isEnableDragAndDrop()) {
				final DragDropObverser obverser = mDragDropFragment
						.getObverser();
				mTempsList.setGestureObserver(obverser);

				// While the drawer is closed, only the slide button accepts drops. The open and
				// close listeners below swap it for the list and its empty view.
				obverser.addDroppable(mSlideButton, 0);

				LazyListeners.OnDrawerActionListener drawableListener = new LazyListeners.OnDrawerActionListener() {

					@Override
					public void onDrawerClosed() {
						obverser.addDroppable(mSlideButton, 0);
						obverser.removeDroppable(mTempsList);
						obverser.removeDroppable(mEmptyText);
					}

					@Override
					public void onDrawerOpened() {
						obverser.addDroppable(mTempsList, 0);
						obverser.addDroppable(mEmptyText, 0);
						obverser.removeDroppable(mSlideButton);
					}
				};

				mDrawer.setOnDrawerOpenListener(drawableListener);
				mDrawer.setOnDrawerCloseListener(drawableListener);

				GestureListener gestureListener = new GestureListener.LazyGestureListener() {
					@Override
					public void onGestureExcute(GestureSource source, int x,
							int y, GestureArgs args, GestureTarget target) {
						if (args instanceof ExplorerDragArgs) {
							final ExplorerDragArgs dragArgs = (ExplorerDragArgs) args;
							final ExplorerEntry[] srcFiles = dragArgs
									.getFiles();
							// Only the first dragged entry is checked, and a compressed entry
							// cancels the whole drop. A drag that started in the temp list opens
							// the action dialog; a drag from elsewhere adds the files to temp.
							if (!(srcFiles[0] instanceof CompressedEntry)) {
								if (source == mTempsList) {
									showActionDialog(srcFiles);
								} else {
									mExcutorFragment.doAction(
											R.id.action_add_to_temp, srcFiles);
								}
							}
						}
					}
				};
				
				GestureInOutListener inOutListener = new GestureInOutListener.LazyGestureInOutListener() {
					
					@Override
					public void onEnter(GestureSource source, GestureTarget target,
							int x, int y, int xOffset, int yOffset,
							GestureTempView view, GestureArgs args) {
						// Hovering over the slide button opens the drawer so the drag can land in
						// the list. Other targets get the theme's hover background, which onExit
						// resets to transparent.
						if (target == mSlideButton) {
							mDrawer.animateOpen();
						} else {
							((View) target)
									.setBackgroundResource(ResourceHelper
											.getThemeResourceId(getContext(),
													R.attr.itemHoverBackground));
						}
					}
					
					@Override
					public void onExit(GestureSource source, GestureTarget target,
							int x, int y, int xOffset, int yOffset,
							GestureTempView view, GestureArgs args) {
						if (target != mSlideButton) {
							((View) target).setBackgroundColor(Color.TRANSPARENT);
						}
					}
				};
				
				mSlideButton.setGestureInOutListener(inOutListener);
				mTempsList.setGestureInOutListener(inOutListener);
				mEmptyText.setGestureInOutListener(inOutListener);
				
				mTempsList.setGestureListener(gestureListener);
				mEmptyText.setGestureListener(gestureListener);
			}
		}

		/**
		 * For delete-selection, the passed files are deleted, and the adapter's selection is
		 * captured before unselectAll clears it, so those entries can then be removed from temp.
		 */
		private void doAction(int actionId, ExplorerEntry ... tempFiles) {
			if (actionId == R.id.action_select_all) {
				mTempAdapter.selectAll();
			} else if (actionId == R.id.action_remove_temp) {
				mTempAdapter.unselectAll();
				mExcutorFragment.doAction(R.id.action_remove_temp, tempFiles);
			} else if (actionId == R.id.action_clear_temp) {
				mTempAdapter.unselectAll();
				mExcutorFragment.doAction(R.id.action_clear_temp, tempFiles);
			} else if (actionId == R.id.action_delete_selection) {
				mExcutorFragment.doAction(R.id.action_delete, tempFiles);
				final ExplorerEntry[] selection = mTempAdapter.getSelected();
				mTempAdapter.unselectAll();
				mExcutorFragment.doAction(R.id.action_remove_temp, selection);
			}
		}
		
		@Override
		public void onAction(int actionId, ExplorerEntry... files) {
			if (actionId == R.id.action_add_to_temp) {
				mTempAdapter.add(files);
				mTempAdapter.notifyDataSetChanged();
			} else if (actionId == R.id.action_clear_temp) {
				mTempAdapter.clear();
				mTempAdapter.notifyDataSetChanged();
			}  else if (actionId == R.id.action_remove_temp) {
				mTempAdapter.remove(files);
				mTempAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> list, View item, int position,
				long id) {
			// A tap opens the temp entry in the retainer.
			mExplorerRetainer.load(mTempAdapter.getFile(position));
		}
		
		@Override
		public boolean onItemLongClick(AdapterView<?> list, View item, int position,
				long id) {
			// With drag-and-drop enabled, the long press is not consumed. Otherwise it opens the
			// action dialog for the adapter's selected entries.
			if (mPref.isEnableDragAndDrop()) {
				return false;
			} else {
				showActionDialog(mTempAdapter.getSelected());
				return true;
			}
		}
	}
}
