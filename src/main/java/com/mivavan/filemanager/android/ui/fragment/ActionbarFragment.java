/*
 * Drives the explorer's top action bar: its buttons open a go-to menu, the notification dialog,
 * multi-choice mode, the view-config dialog or the active explorer's quick actions, and the
 * notification button pulses while unread notifications remain. onCreateView wires the views,
 * onActivityCreated looks up the retained explorer and action-executor fragments by tag, and
 * postSetup registers the drop buttons, so onClick and dropped files rely on the two lookups
 * having run. While files are dragged, the inner holder swaps the normal bar for a row of drop
 * targets and sends each drop to the action executor as an action id plus the dragged entries.
 */
package com.mivavan.filemanager.android.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.mivavan.common.activity.anttekapps.MivaVanAppsActivity;
import com.mivavan.common.pref.MCBooleanPreference;
import com.mivavan.explorer.local.compressed.CompressedEntry;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerDragArgs;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.engine.filesystem.special.BookmarkRootEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.SpecialEntryFactory;
import com.mivavan.filemanager.android.ui.activity.ExplorerFragmentActivity;
import com.mivavan.filemanager.android.ui.activity.ExtensionActivity;
import com.mivavan.filemanager.android.ui.activity.LayoutConfigActivity;
import com.mivavan.filemanager.android.ui.activity.PrefActivity;
import com.mivavan.filemanager.android.ui.activity.SearchActivity;
import com.mivavan.filemanager.android.ui.activity.ServiceInfoActivity;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.android.ui.dialog.ExplorerViewConfigDialog;
import com.mivavan.filemanager.android.ui.dialog.StorageUsageDialog;
import com.mivavan.filemanager.android.ui.view.actionpanel.ActionItem;
import com.mivavan.filemanager.android.ui.view.actionpanel.QuickActionPanel;
import com.mivavan.filemanager.utils.AppUtils;
import com.mivavan.filemanager.utils.FileUtils;
import com.mivavan.filemanager.utils.LazyListeners;
import com.mivavan.filemanager.utils.ResourceHelper;
import com.mivavan.filemanager.utils.notification.NotificationManager;
import com.mivavan.remote.model.RemoteEntry;

import vn.lmchanh.lib.widget.gesture.GestureArgs;
import vn.lmchanh.lib.widget.gesture.GestureSource;
import vn.lmchanh.lib.widget.gesture.GestureTarget;
import vn.lmchanh.lib.widget.gesture.GestureTempView;
import vn.lmchanh.lib.widget.gesture.dragdrop.DragDropObverser;
import vn.lmchanh.lib.widget.gesture.listener.GestureInOutListener;
import vn.lmchanh.lib.widget.gesture.listener.GestureListener;
import vn.lmchanh.lib.widget.gesture.widget.GestureButton;

/**
 * Shares mActionPanel among the go-to menu, the quick-action panel and the multi-choice tip, so
 * whichever panel was shown last is the one onDetach can dismiss.
 */
public class ActionbarFragment extends BaseFragment implements View.OnClickListener {

	public static final String FRAGMENT_TAG = "ActionbarFragment";

	private QuickActionPanel mActionPanel;
	/**
	 * Found by tag in onActivityCreated; onClick and the go-to menu dereference it without a null
	 * check.
	 */
	private ExplorerRetainFragment mExplorerRetainer;
	/**
	 * Receives every drop from the drag bar; it is read when a drop happens, not when the listener
	 * is registered.
	 */
	private ActionExcutorFragment mActionExcuter;

	private DragDropHolder mDragDropHolder;
	private ImageButton mNotificationBtn;
	private View mActionBtn;
	private NotificationManager mNotification;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_actionbar, null);
		root.findViewById(R.id.btn_app_title).setOnClickListener(this);
		root.findViewById(R.id.btn_multichoice).setOnClickListener(this);
		root.findViewById(R.id.btn_view_config).setOnClickListener(this);
		root.findViewById(R.id.btn_action).setOnClickListener(this);
		mNotificationBtn = find(root, R.id.btn_notification);
		mNotificationBtn.setOnClickListener(this);
		// Only looks up views here; drop listeners are registered later through postSetup, after
		// the activity has created the other fragments.
		mDragDropHolder = new DragDropHolder();
		mDragDropHolder.setup(root);

		mActionBtn = root.findViewById(R.id.btn_action);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mExplorerRetainer = (ExplorerRetainFragment) getFragmentManager()
				.findFragmentByTag("ExplorerRetainFragment");
		mActionExcuter = (ActionExcutorFragment) getFragmentManager()
				.findFragmentByTag("ActionExcutorFragment");

		mNotification = NotificationManager.getInstance(getActivity());
		// Runs after mNotification is assigned, because updateNotificationStatus reads it at once.
		updateNotificationStatus();
	}

	@Override
	public void onDetach() {
		// A panel that is still showing is dismissed so it does not outlive the fragment's
		// attachment to its activity.
		if (mActionPanel != null && mActionPanel.isShowing()) {
			mActionPanel.dismiss();
			mActionPanel = null;
		}
		super.onDetach();
	}

	@Override
	public void postSetup() {
		mDragDropHolder.setupDragDrop();
	}

	/**
	 * True while the fade loop runs, so repeated calls while notifications remain do not start a
	 * second loop on the same button.
	 */
	private boolean animating = false;

	/**
	 * With a count above zero it shows the button and, if no loop is running, starts fading; each
	 * animation's end starts the other one while the count stays above zero. With a count of zero
	 * it hides the button and clears the flag, so a later positive count starts a fresh loop.
	 */
	private void updateNotificationStatus() {
		if (mNotification.getCount() > 0) {
			mNotificationBtn.setVisibility(View.VISIBLE);
			if (!animating) {
				// Alternate fading and unfading while notifications remain
				final Animation fading = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fading);
				final Animation unfading = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_unfading);
				fading.setAnimationListener(new LazyListeners.OnAnimationEndListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						// Checking the count at each end lets the loop stop once notifications are
						// read, e.g. count 2 keeps pulsing, count 0 stops after the current fade.
						if (mNotification.getCount() > 0) {
							mNotificationBtn.startAnimation(unfading);
						}
					}

				});
				unfading.setAnimationListener(new LazyListeners.OnAnimationEndListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						if (mNotification.getCount() > 0) {
							mNotificationBtn.startAnimation(fading);
						}
					}
				});
				mNotificationBtn.startAnimation(fading);

				animating = true;
			}
		} else {
			mNotificationBtn.setVisibility(View.GONE);
			animating = false;
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_app_title) {
			showGoToMenu(v);
		} else if (v.getId() == R.id.btn_notification) {
			// The dialog's callback re-runs the status check so the button hides once the
			// notifications are read.
			mNotification.showDialog(getActivity(), new NotificationManager.OnNotificationListener() {

				@Override
				public void someNotificationAlreadyReadAndNeedToRefreshToNotShowSillyThingSuchAsNotificationBtn() {
					updateNotificationStatus();
				}
			});
		} else {
			// The remaining buttons all act on the active explorer; with no active explorer the
			// click does nothing.
			ExplorerFragment fragment = mExplorerRetainer
					.getActiveExplorerFragment();
			if (fragment != null) {
				if (v.getId() == R.id.btn_multichoice) {
					// changeMode's result is handed to onModeChange, which shows the multi-choice
					// tip the first time MULTI is entered.
					onModeChange(fragment
							.changeMode(ExplorerRetainFragment.ExplorerMode.MULTI));
				} else if (v.getId() == R.id.btn_view_config) {
					ExplorerViewConfigDialog dialog = new ExplorerViewConfigDialog(
							getActivity());
					dialog.setConfigChangeListener(fragment);
					dialog.show();
				} else if (v.getId() == R.id.btn_action) {
					// A null panel means no actions apply; the toast names the current file when
					// there is one and uses the short message otherwise.
					mActionPanel = fragment.buildQuickAction();
					if (mActionPanel != null) {
						mActionPanel.show(v);
					} else if (fragment.getCurrentFile() != null) {
						String message = getString(
								R.string.no_action_available,
								fragment.getCurrentFile().getName());
						DialogUtil.showToast(getActivity(), message);
					} else {
						String message = getString(R.string.no_action_available_short);
						DialogUtil.showToast(getActivity(), message);
					}
				}
			}
		}
	}

	/**
	 * Builds a fresh eleven-item panel on every tap, replacing the reference held in mActionPanel.
	 */
	private void showGoToMenu(View anchor) {
		Resources res = getResources();

		mActionPanel = new QuickActionPanel(getActivity());
		mActionPanel.addActionItem(new ActionItem(getString(R.string.home),
				res.getDrawable(R.drawable.ico_home)));
		mActionPanel.addActionItem(new ActionItem(getString(R.string.bookmarks),
				res.getDrawable(R.drawable.ico_bookmark)));
		mActionPanel.addActionItem(new ActionItem(getString(R.string.search),
				res.getDrawable(R.drawable.search)));
		mActionPanel.addActionItem(new ActionItem(
				getString(R.string.transfer), res
						.getDrawable(R.drawable.transfers)));
		mActionPanel.addActionItem(new ActionItem(
				getString(R.string.preference), res
						.getDrawable(R.drawable.config)));
		mActionPanel.addActionItem(new ActionItem(getString(R.string.layout_config), res
				.getDrawable(R.drawable.layout_config)));
		mActionPanel.addActionItem(new ActionItem(
				getString(R.string.device_info), res
						.getDrawable(R.drawable.memory)));
		mActionPanel.addActionItem(new ActionItem(
				getString(R.string.extension), res
						.getDrawable(R.drawable.extension)));
		mActionPanel.addActionItem(new ActionItem(getString(R.string.mivavan_store), res.getDrawable(R.drawable.ic_mivavan_shop)));
		mActionPanel.addActionItem(new ActionItem(getString(R.string.tell_friend), res.getDrawable(R.drawable.ico_share)));
		mActionPanel.addActionItem(new ActionItem(getString(R.string.exit), res
				.getDrawable(R.drawable.exit)));

		QuickActionPanel.OnActionItemClickListener quickActionListener = new QuickActionPanel.OnActionItemClickListener() {

			@Override
			public void onItemClick(int pos) {
				// Each case relies on pos matching the order the items were added above, e.g. 0 is
				// home and 10 is exit; adding or reordering items means renumbering these cases.
				switch (pos) {
				case 0:
					mExplorerRetainer.browseHome();
					break;
				case 1:
					mExplorerRetainer.load(new BookmarkRootEntry(getActivity()));
					break;
				case 2:
					SearchActivity.ShowSearchActivity(getActivity(), FileUtils.SDCARD, 202);
					break;
				case 3:
					getActivity().startActivity(
							new Intent(getActivity(), ServiceInfoActivity.class));
					break;
				case 4:
					// Started for a result on the activity, so the activity, not this fragment,
					// gets the result with this request code.
					getActivity().startActivityForResult(
							new Intent(getActivity(), PrefActivity.class),
							200);
					break;
				case 5:
					getActivity().startActivityForResult(
							new Intent(getActivity(), LayoutConfigActivity.class),
							207);
					break;
				case 6:
					StorageUsageDialog.showDialog(getActivity());
					break;
				case 7:
					getActivity().startActivity(
							new Intent(getActivity(), ExtensionActivity.class));
					break;
				case 8:
					getActivity().startActivity(
							new Intent(getActivity(), MivaVanAppsActivity.class));
					break;
				case 9:
					AppUtils.tellFriendHowCoolThisAppIs(getActivity());
					break;

				case 10:
					// Exit only works from ExplorerFragmentActivity; in any other host this item
					// does nothing.
					if (getActivity() instanceof ExplorerFragmentActivity) {
						ExplorerFragmentActivity activity = (ExplorerFragmentActivity) getActivity();
						activity.onExit();
					}
					break;
				}
			}
		};
		mActionPanel.setOnActionItemClickListener(quickActionListener);
		mActionPanel.show(anchor);
	}

	/**
	 * Shows the tip once: the preference starts false, is set to true after the first showing, and
	 * the tip is anchored to the action button captured in onCreateView.
	 */
	public void onModeChange(ExplorerRetainFragment.ExplorerMode newMode) {
		MCBooleanPreference isShown = new MCBooleanPreference(getActivity(), R.string.pref_key_multichoice_tip);
		if (newMode == ExplorerRetainFragment.ExplorerMode.MULTI && !isShown.getValue(false)) {

			mActionPanel = new QuickActionPanel(getActivity());
			mActionPanel.addActionItem(new ActionItem(getString(R.string.multichoice_tip), getResources().getDrawable(R.drawable.btn_action)));
			mActionPanel.setOnActionItemClickListener(new QuickActionPanel.OnActionItemClickListener() {

						@Override
						public void onItemClick(int pos) {
							// The panel is read when the tip is tapped, so it dismisses whatever
							// panel is stored at that moment.
							mActionPanel.dismiss();
						}
					});

			mActionPanel.show(mActionBtn);
			isShown.setValue(true);
		}
	}

	/**
	 * Switches between the normal bar and the drop-target bar in response to drag events from the
	 * drag-drop fragment, and routes drops on its six buttons to actions.
	 */
	private class DragDropHolder extends
			GestureListener.LazyGestureListener {

		private View mNormalBar;
		private View mDragDropBar;
		private GestureButton mCopyButton;
		private GestureButton mCutButton;
		private GestureButton mDeleteButton;
		private GestureButton mBookmarkButton;
		private GestureButton mZipButton;
		private GestureButton mExtractButton;

		/**
		 * Must run in onCreateView before setupDragDrop or any gesture callback, since they all
		 * use these views.
		 */
		private void setup(View rootView) {
			mNormalBar = find(rootView, R.id.layout_normal);
			mDragDropBar = find(rootView, R.id.layout_drag_drop_tool);
			mCopyButton = find(rootView, R.id.btn_drag_copy);
			mCutButton = find(rootView, R.id.btn_drag_cut);
			mDeleteButton = find(rootView, R.id.btn_drag_delete);
			mBookmarkButton = find(rootView, R.id.btn_drag_bookmark);
			mZipButton = find(rootView, R.id.btn_drag_zip);
			mExtractButton = find(rootView, R.id.btn_drag_extract);
		}

		// ///////// for Drag and Drop /////////////
		private void setupDragDrop() {
			// With drag-and-drop disabled nothing is registered, so the drag bar never appears and
			// drops are never handled.
			if (ExplorerPreference.getInstance().isEnableDragAndDrop()) {
				DragDropFragment dragDropFragment = findFragmentByTag("DragDropFragment");

				// Highlights a drop button with the theme's selected background while a drag
				// hovers over it and restores the normal background when it leaves.
				GestureInOutListener inOutListener = new GestureInOutListener.LazyGestureInOutListener() {

					@Override
					public void onEnter(GestureSource source,
							GestureTarget target, int x, int y, int oldx,
							int oldy, GestureTempView gestureView,
							GestureArgs args) {
						((View) target)
								.setBackgroundResource(ResourceHelper
										.getThemeResourceId(getActivity(),
												R.attr.itemSelectedBackground));
					}

					@Override
					public void onExit(GestureSource source,
							GestureTarget target, int x, int y, int oldx,
							int oldy, GestureTempView gestureView,
							GestureArgs args) {
						((View) target)
								.setBackgroundResource(ResourceHelper
										.getThemeResourceId(getActivity(),
												R.attr.itemNormalBackground));
					}
				};
				GestureListener gesListener = new GestureListener.LazyGestureListener() {
					@Override
					public void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, GestureTarget target) {
						// Each button id maps to one action id, and the dragged entries are passed
						// along unchanged; drops carrying other argument types are ignored.
						if (args instanceof ExplorerDragArgs) {
							ExplorerEntry[] srcFiles = ((ExplorerDragArgs) args).getFiles();
							if (target.getId() == R.id.btn_drag_copy) {
								mActionExcuter.doAction(R.id.action_copy_to, srcFiles);
							} else if (target.getId() == R.id.btn_drag_cut) {
								mActionExcuter.doAction(R.id.action_cut_to, srcFiles);
							} else if (target.getId() == R.id.btn_drag_zip) {
								mActionExcuter.doAction(R.id.action_zip_to, srcFiles);
							} else if (target.getId() == R.id.btn_drag_delete) {
								mActionExcuter.doAction(R.id.action_delete, srcFiles);
							} else if (target.getId() == R.id.btn_drag_bookmark) {
								mActionExcuter.doAction(R.id.action_add_bookmark,	srcFiles);
							} else if (target.getId() == R.id.btn_drag_extract) {
								mActionExcuter.doAction(R.id.action_extract_to, srcFiles);
							}
						}
					}
				};

				mCopyButton.setGestureListener(gesListener);
				mCutButton.setGestureListener(gesListener);
				mDeleteButton.setGestureListener(gesListener);
				mZipButton.setGestureListener(gesListener);
				mBookmarkButton.setGestureListener(gesListener);
				mExtractButton.setGestureListener(gesListener);

				mCopyButton.setGestureInOutListener(inOutListener);
				mCutButton.setGestureInOutListener(inOutListener);
				mDeleteButton.setGestureInOutListener(inOutListener);
				mZipButton.setGestureInOutListener(inOutListener);
				mBookmarkButton.setGestureInOutListener(inOutListener);
				mExtractButton.setGestureInOutListener(inOutListener);

				// Registering the buttons as droppables with the observer lets them receive enter,
				// exit and execute callbacks; the holder itself also listens so it can show and
				// hide the bar.
				DragDropObverser obverser = dragDropFragment.getObverser();
				obverser.addDroppable(mCopyButton);
				obverser.addDroppable(mCutButton);
				obverser.addDroppable(mDeleteButton);
				obverser.addDroppable(mZipButton);
				obverser.addDroppable(mBookmarkButton);
				obverser.addDroppable(mExtractButton);
				dragDropFragment.addGestureListener(this);
			}
		}

		/**
		 * Decides which bar refresh shows; it is cleared only in onGestureEnd.
		 */
		private boolean isDragging = false;

		private void refresh() {
			mNormalBar.setVisibility(isDragging ? View.GONE : View.VISIBLE);
			mDragDropBar.setVisibility(isDragging ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onGestureStart(GestureSource source, int x, int y,
				GestureArgs args) {
			// Gesture events can arrive after detachment, so the views are left untouched then.
			if (!isDetached()) {
				if (args instanceof ExplorerDragArgs) {
					ExplorerDragArgs _args = (ExplorerDragArgs) args;
					boolean isSpecial = false;
					boolean isRemote = false;
					boolean isCompressed = false;
					// The first remote, compressed or special entry decides and stops the scan, so
					// for entries local, compressed, remote only isCompressed is set.
					for (ExplorerEntry file : _args.getFiles()) {
						if (file instanceof RemoteEntry) {
							isRemote = true;
							break;
						} else if (file instanceof CompressedEntry) {
							isCompressed = true;
							break;
						}else if (SpecialEntryFactory.isSpecial(file, false)) {
							isSpecial = true;
							break;
						}
					}

					// A drag containing a special entry returns before isDragging is set, so the
					// normal bar stays visible.
					if (isSpecial) {
						return;
					}

					// Compressed entries offer only extract; remote entries lose zip but keep
					// copy, cut, delete and bookmark; plain local entries show every button except
					// extract.
					mCopyButton.setVisibility(isCompressed? View.GONE: View.VISIBLE);
					mCutButton.setVisibility(isCompressed? View.GONE: View.VISIBLE);
					mDeleteButton.setVisibility(isCompressed? View.GONE: View.VISIBLE);
					mZipButton.setVisibility(isRemote || isCompressed? View.GONE: View.VISIBLE);
					mBookmarkButton.setVisibility(isCompressed? View.GONE: View.VISIBLE);
					mExtractButton.setVisibility(isCompressed? View.VISIBLE: View.GONE);
				}

				// For arguments that are not ExplorerDragArgs the button visibility left by the
				// previous drag is reused.
				isDragging = true;
				refresh();
				Animation anim1 = loadAnimation(R.anim.anim_show_from_left);
				if (anim1 != null) {
					mDragDropBar.startAnimation(anim1);
				}
			}
		}

		@Override
		public void onGestureEnd(GestureSource source) {
			if (!isDetached()) {
				// Runs only if a drag bar was shown; the bars are swapped when the hide animation
				// ends, or straight away when it cannot be loaded.
				if (isDragging) {
					Animation animation = loadAnimation(R.anim.anim_hide_from_right);
					if (animation != null) {
						animation.setAnimationListener(new LazyListeners.OnAnimationEndListener() {
							public void onAnimationEnd(Animation animation) {
								isDragging = false;
								refresh();
							}
						});
						mDragDropBar.startAnimation(animation);
					} else {
						isDragging = false;
						refresh();
					}
				}
			}
		}

		/**
		 * Returns null when loading throws, and the callers then skip the animation instead of
		 * failing.
		 */
		private Animation loadAnimation(int resId) {
			Animation animation = null;
			try {
				animation = AnimationUtils.loadAnimation(getActivity(), resId);
			} catch (Exception ex) {
			}
			return animation;
		}
	}
}
