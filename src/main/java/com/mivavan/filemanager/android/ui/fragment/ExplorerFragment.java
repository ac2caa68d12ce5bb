/*
 * Shows one explorer pane that holds either a directory listing or a file viewer, with a path bar,
 * a filter field and a multi-select bar. onCreate reads the layout and viewer container ids from
 * arguments built by genArgument. onCreateView inflates the views and creates the helpers.
 * onActivityCreated finds the retainer, executor and drag-drop fragments by tag and builds the
 * adapter from preferences. postSetup must come after that, because it wires drag-and-drop onto
 * those fragments and marks the pane active. Item clicks go to the retainer's load, which comes
 * back through onLoad. Finished actions come back through onAction, whose recheck reloads the view
 * when the current entry or its neighbours changed.
 */
package com.mivavan.filemanager.android.ui.fragment;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mivavan.common.piemenu.OnPieMenuListener;
import com.mivavan.common.piemenu.PieMenuAction;
import com.mivavan.common.piemenu.PieMenuView;
import com.mivavan.common.piemenu.PieMenuWindow;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.LogicEntry;
import com.mivavan.explorercore.util.ExplorerArrayUltil;
import com.mivavan.explorercore.util.filter.FileNameFilter;
import com.mivavan.explorercore.util.menu.ActionInfo;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerConfig;
import com.mivavan.filemanager.android.engine.ExplorerDragArgs;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.engine.ExternalLibaryManager;
import com.mivavan.filemanager.android.engine.IOnActionConfirmListener;
import com.mivavan.filemanager.android.engine.IOnActionListener;
import com.mivavan.filemanager.android.engine.IOnExplorerModeChangedListener;
import com.mivavan.filemanager.android.engine.IOnFileLoadListener;
import com.mivavan.filemanager.android.engine.filesystem.special.BookmarkRootEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.CloudProfileEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.CloudRootEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.ExplorerRootEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.NetworkProfileEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.NetworkRootDirectory;
import com.mivavan.filemanager.android.engine.filesystem.special.SemiSystemDirectory;
import com.mivavan.filemanager.android.engine.filesystem.special.SpecialEntryFactory;
import com.mivavan.filemanager.android.ui.adapter.ExplorerAdapter;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.android.ui.dialog.DragDropConfirmDialog;
import com.mivavan.filemanager.android.ui.dialog.ExplorerViewConfigDialog.IConfigChangedListener;
import com.mivavan.filemanager.android.ui.dialog.RootEntriesDialog;
import com.mivavan.filemanager.android.ui.fragment.ExplorerRetainFragment.ExplorerMode;
import com.mivavan.filemanager.android.ui.fragment.viewer.ViewerFactory;
import com.mivavan.filemanager.android.ui.view.ExplorerView;
import com.mivavan.filemanager.android.ui.view.FilePathView;
import com.mivavan.filemanager.android.ui.view.FilterView;
import com.mivavan.filemanager.android.ui.view.FilterView.IOnFilterListener;
import com.mivavan.filemanager.android.ui.view.TouchLinearLayout;
import com.mivavan.filemanager.android.ui.view.TouchLinearLayout.OnActiveListener;
import com.mivavan.filemanager.android.ui.view.actionpanel.ActionItem;
import com.mivavan.filemanager.android.ui.view.actionpanel.QuickActionPanel;
import com.mivavan.filemanager.android.ui.view.actionpanel.QuickActionPanel.OnActionItemClickListener;
import com.mivavan.filemanager.utils.LazyListeners.OnAnimationEndListener;
import com.mivavan.filemanager.utils.ResourceHelper;
import com.mivavan.remote.cloud.CloudEntry;
import com.mivavan.remote.model.RemoteEntry;

import java.util.ArrayList;

import vn.lmchanh.lib.widget.gesture.GestureArgs;
import vn.lmchanh.lib.widget.gesture.GestureSource;
import vn.lmchanh.lib.widget.gesture.GestureTarget;
import vn.lmchanh.lib.widget.gesture.GestureTempView;
import vn.lmchanh.lib.widget.gesture.dragdrop.DragDropObverser;
import vn.lmchanh.lib.widget.gesture.listener.GestureInOutListener;
import vn.lmchanh.lib.widget.gesture.listener.GestureInOutListener.LazyGestureInOutListener;
import vn.lmchanh.lib.widget.gesture.listener.GestureListener;
import vn.lmchanh.lib.widget.gesture.listener.GestureListener.LazyGestureListener;
import vn.lmchanh.lib.widget.gesture.widget.GestureViewSwitcher;

/**
 * Ties one pane's views to the shared fragments: it receives loads from the retainer, clicks from
 * the list, finished actions from the executor, view-config changes, and touch activation from its
 * root layout.
 */
public class ExplorerFragment extends CollapsibleFragment implements
        IOnFileLoadListener, OnItemClickListener, IOnActionListener,
        IConfigChangedListener, OnActiveListener {

    public static final String FRAGMENT_TAG = "ExplorerFragment";

    /**
     * Argument keys written by genArgument and read back in onCreate; both store resource ids as
     * ints.
     */
    public static final String LAYOUTRESID = "LAYOUTRESID";
    public static final String VIEWERRESID = "VIEWERRESID";

    /**
     * Runs the path bar: the path view, the filter field and its toggle button, the quick-browse
     * button, and a switcher that turns the bar into a drop target for the current directory while
     * a drag from another pane is in progress.
     */
    protected class FilePathHelper extends LazyGestureListener implements
            View.OnClickListener, OnActiveListener, IOnFilterListener {
        private View mFilePathRoot;
        private GestureViewSwitcher mSwitcher;
        private FilePathView mFilePathView;
        private FilterView mFilterView;
        private ImageButton mToggleFilterBtn;
        private Button mQuickBrowseBtn;

        /**
         * Set only when onGestureStart accepts a drag from another pane, and cleared in
         * onGestureEnd; the drop and hover handlers do nothing while it is false.
         */
        private boolean showingDropable = false;

        /**
         * Must run before load, postSetup or any callback, since they all use these views;
         * onCreateView calls it right after inflating.
         */
        public void setup(View root) {
            mFilePathRoot = find(root, R.id.layout_file_path_root);
            mSwitcher = (GestureViewSwitcher) find(root, R.id.switcher_file_path_drag_drop);
            mFilePathView = (FilePathView) find(root, R.id.view_file_path);
            mFilterView = (FilterView) find(root, R.id.view_filter);
            mToggleFilterBtn = (ImageButton) find(root, R.id.btn_expand_tool);
            mQuickBrowseBtn = (Button) find(root, R.id.btn_show_quick_browse);

            mToggleFilterBtn.setOnClickListener(FilePathHelper.this);
            mFilterView.setFilterListener(FilePathHelper.this);
            mQuickBrowseBtn.setOnClickListener(FilePathHelper.this);
        }

        /**
         * Picks the quick-browse label from the entry's family before handing the entry to the
         * path view: for example, a CloudProfileEntry gives the cloud label and a plain directory
         * falls through to the device label.
         */
        private void load(ExplorerEntry file) {
            if (file instanceof RemoteEntry || file instanceof NetworkRootDirectory
                    || file instanceof NetworkProfileEntry) {
                mQuickBrowseBtn.setText(R.string.network);
            } else if (file instanceof CloudEntry || file instanceof CloudProfileEntry
                    || file instanceof CloudRootEntry) {
                mQuickBrowseBtn.setText(R.string.cloud);
            } else {
                mQuickBrowseBtn.setText(R.string.device);
            }

            mFilePathView.onLoad(file);
        }

        /**
         * Depends on mExplorerRetainer and mDragDropFragment, which are set in onActivityCreated,
         * so it can only run from the outer postSetup. It restores the filter bar from the
         * preference without raising the keyboard.
         */
        private void postSetup() {
            mFilePathView.setFileLoadListener(mExplorerRetainer.getLazyLoadListener());
            if (mPref.shouldShowFilterBar()) {
                updateFilterLayout(true, false);
            }
            setupDragDrop();
        }

        /**
         * Makes the path bar a drop zone: files dropped on it target the directory currently
         * shown, after the user confirms an action in a dialog.
         */
        private void setupDragDrop() {
            LazyGestureListener listener = new LazyGestureListener() {
                @Override
                public void onGestureExcute(GestureSource source, int x, int y,
                        GestureArgs args, GestureTarget target) {
                    if (showingDropable && args instanceof ExplorerDragArgs) {
                        // The destination is read at drop time, so a later load in this pane
                        // cannot change which directory the confirmed action targets.
                        final ExplorerEntry desFile = mCurrentFile;
                        final ExplorerEntry[] srcFiles = ((ExplorerDragArgs) args).getFiles();
                        IOnActionConfirmListener confirmListner = new IOnActionConfirmListener() {

                            @Override
                            public void onAction(int actionID) {
                                // Sources and destination are merged into one argument array for
                                // the executor, which then reports back through onAction and
                                // recheck.
                                ExplorerEntry[] fileArgs = ExplorerArrayUltil.union(srcFiles,
                                        desFile);
                                mExcutorFragment.doAction(actionID, fileArgs);
                            }
                        };
                        DragDropConfirmDialog.showDialog(getActivity(), confirmListner, srcFiles,
                                desFile);
                    }
                }
            };
            // Hover feedback. Both theme ids are resolved once, when the listener is created, and
            // then swapped in as the drag enters or leaves the bar.
            GestureInOutListener inOutListener = new LazyGestureInOutListener() {
                int normalResId = ResourceHelper.getThemeResourceId(getActivity(),
                        R.attr.itemSelectedBackground);

                int hoverResId = ResourceHelper.getThemeResourceId(getActivity(),
                        R.attr.itemHoverBackground);

                @Override
                public void onEnter(GestureSource source, GestureTarget target, int x, int y,
                        int xOffset, int yOffset, GestureTempView tempView, GestureArgs args) {
                    if (showingDropable) {
                        mSwitcher.setBackgroundResource(hoverResId);
                    }
                }

                @Override
                public void onExit(GestureSource source, GestureTarget target, int x, int y,
                        int xOffset, int yOffset, GestureTempView tempView, GestureArgs args) {
                    if (showingDropable) {
                        mSwitcher.setBackgroundResource(normalResId);
                    }
                }
            };
            mSwitcher.setGestureListener(listener);
            mSwitcher.setGestureInOutListener(inOutListener);
            // The switcher is registered as a drop target, and the helper itself as a gesture
            // listener so it sees every drag start and end; onDestroyView removes that gesture
            // listener.
            mDragDropFragment.getObverser().addDroppable(mSwitcher);
            mDragDropFragment.addGestureListener(FilePathHelper.this);
        }

        /**
         * Shows the drop panel (child 1 of the switcher) only for drags that began in another pane
         * and only when this pane shows a real directory that SpecialEntryFactory does not report
         * as special. The cast assumes every drag carries ExplorerDragArgs.
         */
        @Override
        public void onGestureStart(GestureSource source, int x, int y,
                GestureArgs args) {
            // The listener lives on the drag-drop fragment and can fire while this fragment is
            // detached; the views and activity must not be touched then.
            if (isDetached()) {
                return;
            }

            if (!isCallByMySelf((ExplorerDragArgs) args)) {
                ExplorerEntry current = ExplorerFragment.this.mCurrentFile;
                if (current != null && current.isDirectory()
                        && !SpecialEntryFactory.isSpecial(current, true)) {
                    showingDropable = true;
                    mSwitcher.setBackgroundResource(ResourceHelper.getThemeResourceId(
                            getActivity(), R.attr.itemSelectedBackground));
                    mSwitcher.setDisplayedChild(1);
                    Animation anim1 = loadAnimation(R.anim.anim_show_from_left);
                    if (anim1 != null) {
                        mSwitcher.getChildAt(1).startAnimation(anim1);
                    }
                }
            }
        }

        /**
         * The flag is cleared at once so drops stop being accepted. The switcher returns to child
         * 0 with a transparent background either after the hide animation ends or, when no
         * animation could be loaded, straight away.
         */
        @Override
        public void onGestureEnd(GestureSource source) {
            if (isDetached()) {
                return;
            }

            if (showingDropable) {
                Animation anim1 = loadAnimation(R.anim.anim_hide_from_right);
                if (anim1 != null) {
                    anim1.setAnimationListener(new OnAnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mSwitcher.setDisplayedChild(0);
                            mSwitcher.setBackgroundResource(R.color.transparent);
                        }
                    });

                    mSwitcher.getChildAt(1).startAnimation(anim1);
                    showingDropable = false;
                } else {
                    showingDropable = false;
                    mSwitcher.setDisplayedChild(0);
                    mSwitcher.setBackgroundResource(R.color.transparent);
                }
            }
        }

        /**
         * Also saves the state to the preference, so the bar's visibility survives a restart.
         * showSoftkey is true only for a user click: showing then focuses the filter field, hiding
         * then dismisses the keyboard for the filter's window.
         */
        private void updateFilterLayout(boolean show, boolean showSoftkey) {
            mFilterView.setVisibility(show ? View.VISIBLE : View.GONE);
            mToggleFilterBtn
                    .setImageResource(show ? R.drawable.btn_collapse : R.drawable.btn_expand);
            mPref.setShowFilterBar(show);
            if (showSoftkey) {
                if (show) {
                    mFilterView.requestFilterFocus();
                } else {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mFilterView.getWindowToken(), 0);
                }
            }

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_expand_tool) {
                // Toggles on the current visibility: GONE leads to showing, anything else to
                // hiding.
                updateFilterLayout(mFilterView.getVisibility() == View.GONE, true);
            } else if (v.getId() == R.id.btn_show_quick_browse) {
                RootEntriesDialog.showDialog(getActivity(),
                        mExplorerRetainer.getLazyLoadListener());
            }
        }

        /**
         * Swaps the bar background between the active and inactive theme drawables. A bitmap
         * drawable is tiled in both directions so it fills the bar instead of stretching.
         */
        @Override
        public void onActiveChanged(boolean isActive) {
            Drawable bg = getResources().getDrawable(
                    ResourceHelper.getThemeResourceId(getActivity(),
                            isActive ? R.attr.activefilePathBarBackground
                                    : R.attr.filePathBarBackground));
            if (bg instanceof BitmapDrawable) {
                ((BitmapDrawable) bg).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
            mFilePathRoot.setBackgroundDrawable(bg);
        }

        /**
         * An empty filter clears filtering. A non-empty one is applied only when the current entry
         * can be browsed; otherwise the adapter keeps whatever filter it had. Matching is
         * case-sensitive exactly when the preference is not key-insensitive.
         */
        @Override
        public void onFilter(String filter) {
            if (TextUtils.isEmpty(filter)) {
                mExplorerAdapter.setFilter(null);
            } else if (mCurrentFile != null && mCurrentFile.canBrowse()) {
                FileNameFilter nameFilter = new FileNameFilter(filter,
                        !mPref.isKeyInsensitive());
                mExplorerAdapter.setFilter(nameFilter);
            }
        }

        /**
         * Returns null on any loading failure; every caller checks for null and falls back to
         * switching views without animation.
         */
        private Animation loadAnimation(int resId) {
            Animation animation = null;
            try {
                animation = AnimationUtils.loadAnimation(getActivity(), resId);
            } catch (Exception e) {
            }
            return animation;
        }
    }

    /**
     * Shows a pie menu at the point where a drag starts. Its view is added as a drop target, so
     * releasing on a slice runs that action on the dragged files; the menu is closed and
     * unregistered when the drag ends.
     */
    public class DragPieMenuHelper extends LazyGestureListener {
        DragDropObverser mObserver = null;
        PieMenuWindow mPie = null;

        public DragPieMenuHelper(DragDropObverser observer) {
            mObserver = observer;
        }

        @Override
        public void onGestureStart(GestureSource source, int x, int y,
                GestureArgs args) {
            // Assumes the drag carries ExplorerDragArgs; a different args type would fail this
            // cast.
            final ExplorerEntry[] draggingFiles = ((ExplorerDragArgs) args).getFiles();
            mPie = createPieMenu(getActivity(), draggingFiles);
            if (mPie != null) {
                mPie.show(mExplorerView, x, y);
            }
        }

        @Override
        public void onGestureEnd(GestureSource source) {
            closePie();
        }

        /**
         * Unregisters the pie view as a drop target before dismissing it, and nulls the field, so
         * a second end call does nothing.
         */
        private void closePie() {
            if (mPie != null) {
                mObserver.removeDroppable(mPie.getPieMenuView());
                mPie.dismiss();
                mPie = null;
            }
        }

        /**
         * Builds four fixed slices: copy-to, cut-to, delete and add-bookmark. A fifth slice with
         * id -1 is added only when exactly one file is dragged; selecting it opens that file's
         * context menu instead of running an action.
         */
        private PieMenuWindow createPieMenu(Context context, final ExplorerEntry[] entries) {
            PieMenuWindow actions = new PieMenuWindow(context);
            actions.addAction(new PieMenuAction(R.id.action_copy_to, R.drawable.copy,
                    R.drawable.copy));
            actions.addAction(new PieMenuAction(R.id.action_cut_to, R.drawable.cut, R.drawable.cut));
            actions.addAction(new PieMenuAction(R.id.action_delete, R.drawable.delete,
                    R.drawable.delete));
            actions.addAction(new PieMenuAction(R.id.action_add_bookmark,
                    R.drawable.ico_bookmark, R.drawable.ico_bookmark));
            if (entries.length == 1) {
                actions.addAction(new PieMenuAction(-1, R.drawable.multi_choice,
                        R.drawable.multi_choice));
            }
            actions.setOnPieMenuListener(new OnPieMenuListener() {

                @Override
                public void onPieSelected(int id) {
                    // -1 cannot clash with the generated R.id values used for the other slices.
                    // Any other id goes straight to the executor with all dragged entries.
                    switch (id) {
                        case -1:
                            ExplorerEntry file = entries[0];
                            DialogUtil.showContextMenu(file, getActivity(), new IOnActionListener() {

                                @Override
                                public void onAction(int actionId, ExplorerEntry... files) {
                                    mExcutorFragment.doAction(actionId, files[0]);
                                }
                            });
                            break;

                        default:
                            mExcutorFragment.doAction(id, entries);
                            break;
                    }
                }
            });
            PieMenuView pie = actions.getPieMenuView();
            // Registered at index 0 of the observer's drop targets; closePie removes it again.
            mObserver.addDroppable(pie, 0);
            return actions;
        }
    }

    /**
     * Holds the pane's selection mode, shows the multi-select bar (inflated from a stub on first
     * use), and drives the adapter's selection calls.
     */
    protected class MultiChoiceHelper implements IOnExplorerModeChangedListener, OnClickListener {
        private ExplorerMode mCurrentMode = ExplorerMode.NORMAL;
        private TextView mNumOfFileText = null;
        private View mMultiChoiceLayout = null;

        /**
         * The stub is inflated at most once: the null check keeps later calls from inflating
         * again, and the field then holds the inflated bar.
         */
        public void setupLayout() {
            if (mMultiChoiceLayout == null) {
                mMultiChoiceLayout = ((ViewStub) getView().findViewById(R.id.stub_multichoice))
                        .inflate();
                View buttonSelectAll = (View) mMultiChoiceLayout.findViewById(R.id.btn_select_all);
                buttonSelectAll.setOnClickListener(this);
                View buttonUnSelectAll = (View) mMultiChoiceLayout
                        .findViewById(R.id.btn_unselect_all);
                buttonUnSelectAll.setOnClickListener(this);
                View buttonSelectReverse = (View) mMultiChoiceLayout
                        .findViewById(R.id.btn_select_reverse);
                buttonSelectReverse.setOnClickListener(this);
                View buttonCancel = (View) mMultiChoiceLayout.findViewById(R.id.btn_multi_cancel);
                buttonCancel.setOnClickListener(this);
                mNumOfFileText = (TextView) find(mMultiChoiceLayout, R.id.text_multichoice_info);
            }
        }

        @Override
        public ExplorerMode getCurrentMode() {
            return mCurrentMode;
        }

        /**
         * Does nothing at all, not even store the mode, while the adapter is empty: asking for
         * MULTI in an empty directory leaves the mode at NORMAL. NORMAL hides the bar and stops
         * selection; MULTI shows the bar, updates its count and starts selection.
         */
        @Override
        public void onModeChange(ExplorerMode newMode) {
            if (mExplorerAdapter.getCount() > 0) {
                mCurrentMode = newMode;
                switch (mCurrentMode) {
                    case NORMAL:
                        if (mMultiChoiceLayout != null) {
                            mMultiChoiceLayout.setVisibility(View.GONE);
                        }
                        mExplorerAdapter.stopSelecting();
                        break;
                    case MULTI:
                        if (mMultiChoiceLayout == null) {
                            setupLayout();
                        }
                        mMultiChoiceLayout.setVisibility(View.VISIBLE);
                        refreshText();
                        mExplorerAdapter.startSelecting();
                        break;
                }
            }

        }

        /**
         * The selected count is used both to pick the plural form and as its format argument. It
         * needs mNumOfFileText, which exists only after setupLayout.
         */
        protected void refreshText() {
            int count = mExplorerAdapter.getSelectedCount();
            mNumOfFileText.setText(getActivity().getResources().getQuantityString(
                    R.plurals.item_selected, count, count));
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_select_all) {
                mExplorerAdapter.selectAll();
                refreshText();
            } else if (v.getId() == R.id.btn_unselect_all) {
                mExplorerAdapter.unselectAll();
                refreshText();
            } else if (v.getId() == R.id.btn_select_reverse) {
                mExplorerAdapter.selectInverse();
                refreshText();
            } else if (v.getId() == R.id.btn_multi_cancel) {
                onModeChange(ExplorerMode.NORMAL);
            }
        }
    }

    /**
     * Container and layout ids taken from the fragment arguments in onCreate.
     */
    private int mLayoutResId;
    private int mViewerResId;

    /**
     * Builds the arguments onCreate expects; without them getArguments returns null and onCreate
     * fails.
     */
    public static Bundle genArgument(int layoutResId, int viewerResId) {
        Bundle data = new Bundle();
        data.putInt(LAYOUTRESID, layoutResId);
        data.putInt(VIEWERRESID, viewerResId);
        return data;
    }

    /**
     * Shared fragments found by tag in onActivityCreated; onDestroyView removes the listeners this
     * pane added to them.
     */
    private ExplorerRetainFragment mExplorerRetainer;
    private ActionExcutorFragment mExcutorFragment;
    private DragDropFragment mDragDropFragment;

    private ViewSwitcher mSwitcher;
    private ExplorerView mExplorerView;

    private ExplorerAdapter mExplorerAdapter;
    private FilePathHelper mFilePathHelper;

    /**
     * Non-null only while a viewer fragment fills child 1 of mSwitcher; onLoad removes it when a
     * browsable entry arrives.
     */
    private ViewerFragment mViewer = null;

    private MultiChoiceHelper mMultiChoiceHelper;

    /**
     * Last entry that onLoad accepted: either a browsable directory or a file a viewer was created
     * for. Ignored loads leave it unchanged.
     */
    private ExplorerEntry mCurrentFile;

    /**
     * Guards onActiveChanged so repeated notifications with the same state do nothing.
     */
    private boolean mIsActived = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle res = getArguments();
        mLayoutResId = res.getInt(LAYOUTRESID);
        mViewerResId = res.getInt(VIEWERRESID);
    }

    /**
     * Inflates without a parent; the root must be a TouchLinearLayout so touches can mark this
     * pane active. The helpers are created here, but the adapter waits for onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final TouchLinearLayout rootView = (TouchLinearLayout) inflater.inflate(mLayoutResId, null);
        rootView.setOnActiveListener(this);

        mSwitcher = (ViewSwitcher) find(rootView, R.id.switcher_explorer);
        mExplorerView = (ExplorerView) find(rootView, R.id.explorerview);
        // The empty view sits inside the list's switcher, so it shows only while the list side
        // (child 0) is displayed.
        mExplorerView.setEmptyView(mSwitcher.findViewById(R.id.layout_empty));
        mMultiChoiceHelper = new MultiChoiceHelper();
        mFilePathHelper = new FilePathHelper();
        mFilePathHelper.setup(rootView);
        return rootView;
    }

    /**
     * The adapter is configured from preferences (style, sort, hidden files) before it is
     * attached. Only then is a surviving mCurrentFile reloaded, so views recreated for the same
     * fragment instance show that entry again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mExplorerRetainer = (ExplorerRetainFragment) findFragmentByTag("ExplorerRetainFragment");
        mExcutorFragment = (ActionExcutorFragment) findFragmentByTag("ActionExcutorFragment");
        mDragDropFragment = (DragDropFragment) findFragmentByTag("DragDropFragment");

        mExplorerRetainer.addFileLoadListener(this);

        mExcutorFragment.addActionListener(this);
        mExplorerAdapter = new ExplorerAdapter(getActivity());
        mExplorerAdapter.setHandler(mExplorerRetainer.getExceptionHandler());
        mExplorerAdapter.setViewStyle(mPref.getViewStyle());
        mExplorerAdapter.setSort(mPref.getSortType(), mPref.getSortOrder());
        mExplorerAdapter.setShowHidden(mPref.getShowHidden());

        mExplorerView.setOnItemClickListener(this);
        mExplorerView.setOnCreateContextMenuListener(this);
        mExplorerView.setAdapter(mExplorerAdapter);
        mExplorerAdapter.setErrorListener(mExplorerView);
        if (mCurrentFile != null) {
            onLoad(mCurrentFile);
        }

        mToggleHelper = new ToggleHelper();
        mToggleHelper.setup(getView());
    }

    @Override
    public void onDestroyView() {
        // The retained fragments outlive these views, so the listeners added with them leave.
        mExplorerRetainer.removeFileLoadListener(this);
        mExcutorFragment.removeActionListener(this);
        mDragDropFragment.removeGestureListener(mFilePathHelper);
        super.onDestroyView();
    }

    /**
     * Order matters: the list's drag-drop and the path bar need the shared fragments; activating
     * last reports this pane to the retainer as the active explorer.
     */
    @Override
    public void postSetup() {
        setupDragDrop();
        mFilePathHelper.postSetup();
        onActiveChanged(true);
    }

    /**
     * True when the drag started in this pane's own list, compared by its AdapterView.
     */
    protected boolean isCallByMySelf(ExplorerDragArgs args) {
        return args.getAdapterView().equals(mExplorerView);
    }

    public ExplorerEntry getCurrentFile() {
        return mCurrentFile;
    }

    /**
     * Returns null before anything is loaded. In multi mode the panel is built from a menu
     * resource (the multiselected menu when the current entry is a directory, the compressed
     * variant otherwise) and acts on the adapter's selection. In normal mode DialogUtil builds the
     * panel for the current entry.
     */
    public QuickActionPanel buildQuickAction() {
        if (mCurrentFile == null) {
            return null;
        } else if (mMultiChoiceHelper.getCurrentMode() == ExplorerMode.MULTI) {
            QuickActionPanel panel = new QuickActionPanel(getActivity());
            ArrayList<ActionInfo> actions = null;

            if (mCurrentFile.isDirectory()) {
                actions = ActionInfo.inflateResource(getActivity(),
                        R.menu.context_menu_multiselected);
            } else {
                actions = ActionInfo.inflateResource(getActivity(),
                        R.menu.context_menu_multiselected_compressed);
            }

            for (ActionInfo _action : actions) {
                panel.addActionItem(new ActionItem(_action.label, _action.icon));
            }

            final ArrayList<ActionInfo> list = actions;

            panel.setOnActionItemClickListener(new OnActionItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // Panel positions match the list order because items were added in that order;
                    // with nothing selected, only a toast is shown.
                    if (mExplorerAdapter.getSelectedCount() > 0) {
                        ExplorerEntry[] selected = mExplorerAdapter.getSelected();
                        mExcutorFragment.doAction(list.get(pos).actionResId, selected);
                    } else {
                        DialogUtil.showToast(getActivity(), R.string.must_choose_one);
                    }
                }
            });
            return panel;
        } else {
            IOnActionListener listener = new IOnActionListener() {
                @Override
                public void onAction(int actionId, ExplorerEntry... files) {
                    // The multi-choice item switches mode in this pane; every other item goes to
                    // the executor with the current entry.
                    if (actionId == R.id.action_show_multi_choice) {
                        changeMode(ExplorerMode.MULTI);
                    } else {
                        mExcutorFragment.doAction(actionId, mCurrentFile);
                    }
                }
            };

            return DialogUtil.buildQuickActionPanel(mCurrentFile, getActivity(), listener);
        }
    }

    /**
     * Does nothing when drag-and-drop is off in preferences. Otherwise drops inside the list
     * target the entry under the drop point; a drop on empty space gives a null destination and is
     * ignored.
     */
    private void setupDragDrop() {
        if (!mPref.isEnableDragAndDrop()) {
            return;
        }
        GestureListener dragDropListener = new LazyGestureListener() {
            @Override
            public void onGestureExcute(GestureSource source, int x, int y,
                    GestureArgs args, GestureTarget target) {
                if (args instanceof ExplorerDragArgs) {
                    final ExplorerEntry desFile = mExplorerView.getFileAt(target, x, y);
                    final ExplorerEntry[] srcFiles = ((ExplorerDragArgs) args).getFiles();
                    if (desFile != null) {
                        // Releasing a single dragged file on itself in the same view, for example
                        // dragging A and letting go on A, counts as a long press and opens the
                        // context menu instead of the confirm dialog.
                        if (target == source && srcFiles.length == 1
                                && srcFiles[0].equals(desFile)) {
                            showContextMenu(desFile);
                        } else {
                            IOnActionConfirmListener confirmListner = new IOnActionConfirmListener() {

                                @Override
                                public void onAction(int actionID) {
                                    ExplorerEntry[] params = ExplorerArrayUltil.union(srcFiles,
                                            desFile);
                                    mExcutorFragment.doAction(actionID, params);
                                }
                            };
                            DialogUtil.showDragAndDropConfirmDialog(getActivity(), confirmListner,
                                    srcFiles, desFile);
                        }
                    }
                }
            }
        };
        mExplorerView.setupDragDrop(mDragDropFragment.getObverser(), dragDropListener);
    }

    private void showContextMenu(ExplorerEntry file) {
        DialogUtil.showContextMenu(file, getActivity(), new IOnActionListener() {

            @Override
            public void onAction(int actionId, ExplorerEntry... files) {
                mExcutorFragment.doAction(actionId, files[0]);
            }
        });
    }

    /**
     * Only activation is reported to the retainer; deactivation just restores the inactive
     * path-bar background.
     */
    @Override
    public void onActiveChanged(boolean isActive) {
        if (isActive == mIsActived) {
            return;
        }

        if (isActive) {
            mExplorerRetainer.setActiveExplorerFragment(this);
        }

        mIsActived = isActive;
        mFilePathHelper.onActiveChanged(isActive);
    }

    /**
     * Routes the entry to the list or a viewer. A browsable entry closes any open viewer and fills
     * the list. A viewable file opens a viewer only if the external library check passes and the
     * factory returns one. Any other entry is ignored and leaves mCurrentFile unchanged.
     */
    @Override
    public void onLoad(ExplorerEntry file) {
        // When a viewer is showing and the adapter's own directory is reloaded, the list comes
        // back to the front.
        if (mSwitcher.getDisplayedChild() == 1
                && file.equals(mExplorerAdapter.getCurrentDirectory())) {
            mSwitcher.setDisplayedChild(0);
        }

        // Any load leaves multi-select, so selections never carry over to another directory.
        if (mMultiChoiceHelper.getCurrentMode() == ExplorerMode.MULTI) {
            mMultiChoiceHelper.onModeChange(ExplorerMode.NORMAL);
        }

        if (file.canBrowse()) {
            if (mViewer != null) {
                mSwitcher.setDisplayedChild(0);
                // The viewer is removed through the activity's support fragment manager and its
                // reference dropped, so the next viewable file creates a new viewer.
                getActivity().getSupportFragmentManager().beginTransaction().remove(mViewer)
                        .commit();
                mViewer = null;
            }

            mFilePathHelper.load(file);
            mCurrentFile = file;
            mExplorerView.loadFile(mCurrentFile);
        } else if (ViewerFactory.isViewable(file)) {
            ExternalLibaryManager libManager = ExternalLibaryManager.getInstance(getActivity()
                    .getApplicationContext());
            if (libManager.checkFileTypeLibrary(getActivity(), file)) {
                mViewer = ViewerFactory.getViewer(file, false);
                if (mViewer != null) {
                    mFilePathHelper.load(file);
                    mCurrentFile = file;
                    // The viewer replaces whatever is in the container from the arguments, then
                    // the switcher shows child 1 where that container lives.
                    getFragmentManager().beginTransaction().replace(mViewerResId, mViewer).commit();
                    mSwitcher.setDisplayedChild(1);
                }
            }
        }

    }

    /**
     * Forwards to the adapter, which decides how the entry is marked.
     */
    public void highLight(ExplorerEntry highLight) {
        mExplorerAdapter.highLight(highLight);
    }

    /**
     * Rows without a valid id are skipped. In multi mode a click toggles selection and updates the
     * count; otherwise it asks the retainer to load the entry, and the result arrives back through
     * onLoad.
     */
    @Override
    public void onItemClick(AdapterView<?> view, View item, int pos, long id) {
        if (id == AdapterView.INVALID_ROW_ID) {
            // Ignore clicks on rows without a valid id
            return;
        }
        ExplorerEntry file = (ExplorerEntry) view.getItemAtPosition(pos);
        if (mMultiChoiceHelper.getCurrentMode() == ExplorerMode.MULTI) {
            mExplorerAdapter.toggleSelect(file);
            mMultiChoiceHelper.refreshText();
        } else {
            mExplorerRetainer.load(file);
        }
    }

    /**
     * Actions that change files run recheck and then leave multi mode. The force-reload actions
     * rebuild the bookmark or network root only when this pane is currently showing that root.
     */
    @Override
    public void onAction(int actionId, ExplorerEntry... files) {
        switch (actionId) {
            case R.id.action_delete:
            case R.id.action_rename:
            case R.id.action_cut:
            case R.id.action_copy:
            case R.id.action_extract:
            case R.id.action_zip:
            case R.id.action_create_file:
            case R.id.action_create_directory:
            case R.id.action_changemode: {
                recheck(actionId, files);
                mMultiChoiceHelper.onModeChange(ExplorerMode.NORMAL);
                break;
            }

            case R.id.action_force_reload_bookmark: {
                if (mCurrentFile instanceof BookmarkRootEntry) {
                    onLoad(new BookmarkRootEntry(getActivity()));
                }
                break;
            }

            case R.id.action_force_reload_network_profiles: {
                if (mCurrentFile instanceof NetworkRootDirectory) {
                    onLoad(new NetworkRootDirectory(getActivity()));
                }
                break;
            }

            default:
                break;
        }

    }

    /**
     * Reloads when an action touched the current entry, its parent or one of its children; the
     * first match wins. For example, with current "/a/b": deleting or renaming "/a/b" loads its
     * parent, falling back to the explorer root if getParent throws; "/a" or "/a/b/c" reload
     * "/a/b"; "/x/y" changes nothing. mCurrentFile must not be null.
     */
    private void recheck(int actionId, ExplorerEntry... modifiedChild) {
        String currentParentPath = mCurrentFile.getParentPath();
        String currentPath = mCurrentFile.getPath();
        for (ExplorerEntry entry : modifiedChild) {
            String path = entry.getPath();
            String parentPath = entry.getParentPath();
            if (currentPath.equals(path)) {
                if (actionId == R.id.action_delete || actionId == R.id.action_rename) {
                    try {
                        onLoad(mCurrentFile.getParent());
                    } catch (Exception e) {
                        e.printStackTrace();
                        onLoad(ExplorerRootEntry.getInstance(getActivity()));
                    }
                } else {
                    onLoad(mCurrentFile);
                }
                return;
            } else if (!TextUtils.isEmpty(currentParentPath) && currentParentPath.equals(path)) {
                onLoad(mCurrentFile);
                return;
            } else if (parentPath != null && currentPath.equals(parentPath)) {
                onLoad(mCurrentFile);
                return;
            }
        }

    }

    /**
     * The view always gets the new config; it is written to preferences only when the caller asks
     * for it.
     */
    @Override
    public void onConfigChange(ExplorerConfig newConfig, boolean shouldSaveConfig) {
        mExplorerView.onConfigChange(newConfig);
        if (shouldSaveConfig) {
            ExplorerPreference pref = ExplorerPreference.getInstance();
            pref.setViewStyle(newConfig.viewType);
            pref.setSortType(newConfig.sortType);
            pref.setSortOrder(newConfig.sortAsc);
            pref.setShowHidden(newConfig.showHidden);
        }
    }

    /**
     * Gives the config dialog the adapter's current settings as its starting point.
     */
    @Override
    public ExplorerConfig getOriginalConfig() {
        return mExplorerAdapter.getConfig();
    }

    /**
     * A MULTI request toggles: from MULTI it returns to NORMAL. From NORMAL it enters MULTI only
     * for a browsable entry; among logic entries only SemiSystemDirectory qualifies, the rest get
     * a toast. Returns the resulting mode, which can stay unchanged, for example when the list is
     * empty.
     */
    public ExplorerMode changeMode(ExplorerMode mode) {
        final ExplorerEntry current = mCurrentFile;
        switch (mode) {
            case NORMAL: {
                mMultiChoiceHelper.onModeChange(mode);
                break;
            }
            case MULTI: {
                switch (mMultiChoiceHelper.getCurrentMode()) {
                    case NORMAL: {
                        if (current != null && current.canBrowse()) {
                            if (current instanceof LogicEntry) {
                                if (current instanceof SemiSystemDirectory) {
                                    mMultiChoiceHelper.onModeChange(mode);
                                } else {
                                    String message = String.format(
                                            getString(R.string.invalid_multichoice),
                                            current.getName());
                                    DialogUtil.showToast(getActivity(), message);
                                }
                            } else {
                                mMultiChoiceHelper.onModeChange(mode);
                            }
                        }
                        break;
                    }

                    case MULTI: {
                        mMultiChoiceHelper.onModeChange(ExplorerMode.NORMAL);
                        break;
                    }
                }
                break;
            }
        }
        return mMultiChoiceHelper.getCurrentMode();
    }

}
