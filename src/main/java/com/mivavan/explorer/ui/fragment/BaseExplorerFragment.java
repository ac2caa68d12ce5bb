/*
 * Shows a file listing and routes its item clicks, action bar taps, volume keys and view-config
 * changes to helper fragments found by tag. onActivityCreated finds the retainer, drag-drop and
 * action executor fragments. onPostActivityCreated reads mAdapter's config, so it must run after
 * mAdapter is set; it builds the view/sort cycle, finds the action bar and watches the adapter.
 * onAction builds QuickActionPanels whose contents depend on normal or multi-choice mode and on
 * the selection, and sends the chosen action to the executor fragment. MultiChoiceHelper keeps the
 * action bar's mode, counter and copy/cut/delete buttons in step with the selection source.
 */
package com.mivavan.explorer.ui.fragment;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;

import com.mivavan.explorer.ActionInflater;
import com.mivavan.explorer.ExplorerConst.ExplorerMode;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.compressed.CompressedEntry;
import com.mivavan.explorer.engine.ExplorerConfig;
import com.mivavan.explorer.engine.ExplorerConfig.SimpleViewConfig;
import com.mivavan.explorer.engine.ExplorerFilter;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.engine.IConfigChangedListener;
import com.mivavan.explorer.engine.IMultichoice;
import com.mivavan.explorer.engine.IOnActionListener;
import com.mivavan.explorer.engine.filesystem.special.BookmarkRootEntry;
import com.mivavan.explorer.engine.filesystem.special.TemporaryDirectory;
import com.mivavan.explorer.ui.adapter.ExplorerAdapter;
import com.mivavan.explorer.ui.dialog.ExplorerViewConfigDialog;
import com.mivavan.explorer.ui.gesture.GestureArgs;
import com.mivavan.explorer.ui.gesture.GestureSource;
import com.mivavan.explorer.ui.gesture.GestureTarget;
import com.mivavan.explorer.ui.gesture.listener.GestureListener;
import com.mivavan.explorer.ui.preference.VisualPrefHelper;
import com.mivavan.explorer.ui.view.ExplorerView;
import com.mivavan.explorer.ui.view.TouchLinearLayout.IOnActiveListener;
import com.mivavan.explorer.ui.view.ViewTypeCycle;
import com.mivavan.explorer.ui.view.actionpanel.QuickActionPanel;
import com.mivavan.explorer.ui.view.actionpanel.QuickActionPanel.OnActionItemClickListener;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.utils.LazyListeners;
import com.mivavan.explorer.utils.SuperToast;
import com.mivavan.explorer.utils.ViewAnimator;
import com.mivavan.explorer.utils.ViewAnimator.DIRECTION;
import com.mivavan.explorer.utils.ViewerHelper;

import java.util.ArrayList;

public abstract class BaseExplorerFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        IConfigChangedListener, IOnActionListener, ActionbarFragment.ActionBarConsumer, IOnActiveListener {
    public static boolean MULTI_INSTANCE = false;

    /**
     * Swaps a normal view for a drop view while a drag gesture runs. setup must be called before
     * any gesture callback, because the three fields start out null. On start the drop view slides
     * in from the top and the normal view is hidden only when that slide ends. On end the normal
     * view returns at once and the drop view is hidden after its slide-out.
     */
    public static class GestureViewAnimator extends GestureListener.LazyGestureListener {
        protected Context mContext;
        protected View mNormalView;
        protected View mDropView;

        protected GestureViewAnimator() {
        }

        public GestureViewAnimator setup(Context context, View normalView,
                View dropView) {
            mContext = context;
            mNormalView = normalView;
            mDropView = dropView;
            return this;
        }

        /**
         * Lets onGestureEnd ignore an end that had no start. It is cleared only when the hide
         * animation finishes, so a second end that arrives during that animation starts the hide
         * again.
         */
        protected boolean isDropShowing;

        @Override
        public void onGestureStart(GestureSource gestureSource, int x, int y,
                GestureArgs gestureArgs) {
            isDropShowing = true;
            mDropView.setVisibility(View.VISIBLE);
            ViewAnimator.show(mContext, mDropView, DIRECTION.TOP, new LazyListeners.OnAnimationEndListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    mNormalView.setVisibility(View.GONE);
                };
            });
        }

        @Override
        public void onGestureEnd(GestureSource source) {
            if (isDropShowing) {
                mNormalView.setVisibility(View.VISIBLE);
                ViewAnimator.hide(mContext, mDropView, DIRECTION.TOP, new LazyListeners.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mDropView.setVisibility(View.GONE);
                        isDropShowing = false;
                    }
                });
            }

        }


    }

    /**
     * Highlights a gesture target while a drag hovers over it. The target must be a View whose
     * background is a LayerDrawable with at least two layers, with layer 1 as the hover layer;
     * otherwise the cast or getDrawable(1) throws.
     */
    public static class HoveringGestureInOutListener extends
            LazyListeners.SuperLazyGestureInOutListener {
        protected HoveringGestureInOutListener() {
        }

        @Override
        public void onEnter(GestureSource source, GestureTarget target) {
            LayerDrawable background = (LayerDrawable) ((View) target).getBackground();
            Drawable hoverBackground = background.getDrawable(1);
            // Alpha runs from 0 (transparent) to 255 (opaque): the hover layer shows on enter and
            // is hidden on exit, as StatedLayerDrawable.hover and normal do.
            hoverBackground.setAlpha(255);
        }

        @Override
        public void onExit(GestureSource source, GestureTarget target) {
            LayerDrawable background = (LayerDrawable) ((View) target).getBackground();
            Drawable hoverBackground = background.getDrawable(1);
            // Hides the hover layer again, undoing the alpha that onEnter set.
            hoverBackground.setAlpha(0);
        }
    }

    /**
     * Builds the actions offered for a multi-entry selection. ZIP, ADD_BOOKMARK, ADD_TO_TEMP and
     * SEND are always present. PLAY_MUSIC and ADD_TO_PLAYLIST go in front if any selected entry
     * outside an archive is a sound. Example: a sound inside an archive plus a sound on disk gives
     * [PLAY_MUSIC, ADD_TO_PLAYLIST, ZIP, ADD_BOOKMARK, ADD_TO_TEMP, SEND].
     */
    protected static ArrayList<ACTION> getMultiChoiceActions(Context context, IMultichoice<ExplorerEntry> selector) {
        final ArrayList<ACTION> actions = new ArrayList<ACTION>();
        actions.add(ACTION.ZIP);
        actions.add(ACTION.ADD_BOOKMARK);
        actions.add(ACTION.ADD_TO_TEMP);
        actions.add(ACTION.SEND);
        if (selector.getSelectedCount() > 0) {
            boolean isHasAtLeastOneSound = false;
            for (ExplorerEntry each : selector.getSelected()) {
                // Entries inside an archive never enable the music actions, even when they are
                // sounds.
                if (each instanceof CompressedEntry) {
                    continue;
                }
                if (each.getType() == FILETYPE.SOUND) {
                    isHasAtLeastOneSound = true;
                    break;
                }
            }
            if (isHasAtLeastOneSound) {
                // Each insert goes to index 0, so the later one ends up first: PLAY_MUSIC, then
                // ADD_TO_PLAYLIST.
                actions.add(0, ACTION.ADD_TO_PLAYLIST);
                actions.add(0, ACTION.PLAY_MUSIC);
            }
        }
        return actions;
    }

    /**
     * Listing adapter. It is also the IMultichoice selection source passed to
     * getMultiChoiceActions.
     */
    protected ExplorerAdapter mAdapter;

    protected ExplorerView mExplorerView;

    /**
     * Cycle of view style and sort used by the volume keys. It is created in
     * onPostActivityCreated, and onKeyDown relies on that.
     */
    protected ViewTypeCycle mCirleOfLife;

    protected ActionbarFragment mActionBar;

    protected ExplorerRetainFragment mExplorerRetainer;

    protected DragDropFragment mDragDropFragment;

    protected ActionExcutorFragment mExcutorFragment;

    /**
     * Never assigned in this class. Every mode check here reads it, so it must be set before
     * clicks or action bar callbacks arrive.
     */
    protected MultiChoiceHelper mMultichoiceHelper;

    /**
     * Changed only through onActiveChanged.
     */
    protected boolean isActive = false;

    /**
     * Builds the panel for the action button. In multi-choice mode it always returns a panel,
     * which may be empty. In normal mode it returns null when the current location offers no
     * actions, and onAction turns that into a toast. Each click listener indexes the same actions
     * list that filled the panel, so positions stay aligned only while that list is left unchanged
     * after filling.
     */
    private QuickActionPanel createActionPanel() {
        QuickActionPanel qap = null;
        final Context mContext = getActivity();
        if (mMultichoiceHelper.getCurrentMode() == ExplorerMode.MULTI) {
            qap = new QuickActionPanel(mContext);

            final ArrayList<ACTION> actions = new ArrayList<ACTION>();
            switch (mAdapter.getSelectedCount()) {
                case 0:
                    // no item selected, the panel stays empty
                    break;

                case 1:
                    // only one item is selected, so offer the actions of that
                    // item itself
                    ExplorerEntry selected = mAdapter.getSelected()[0];
                    actions.addAll(selected.getActions(mContext));
                    // ArrayList.remove(Object) drops only the first REFRESH in the entry's list.
                    actions.remove(ACTION.REFRESH);
                    for (ACTION action : actions) {
                        qap.addAction(ActionInflater.getLabel(mContext, action, selected),
                                ActionInflater.getIconResId(action));
                    }
                    break;

                case 2:
                default:
                    /*
                     * several items are selected: the actions depend on the
                     * current location
                     */
                    ExplorerEntry currentLocation = getCurrentFile();
                    // Example at a bookmark root with no sound selected: the base list gets
                    // REMOVE_BOOKMARK added and ADD_BOOKMARK removed, giving [ZIP, ADD_TO_TEMP,
                    // SEND, REMOVE_BOOKMARK].
                    if (currentLocation.isDirectory()) {
                        // cloud and remote locations get a download action

                        actions.addAll(getMultiChoiceActions(mContext,
                                mAdapter));
                        if (currentLocation.getProtocolType().isCloud()
                                || currentLocation.getProtocolType().isRemote()) {
                            actions.add(ACTION.DOWNLOAD);
                        } else if (currentLocation instanceof BookmarkRootEntry) {
                            actions.add(ACTION.REMOVE_BOOKMARK);
                            actions.remove(ACTION.ADD_BOOKMARK);
                        } else if (currentLocation instanceof TemporaryDirectory) {
                            actions.add(ACTION.REMOVE_TEMP);
                        }
                    } else {
                        // When the current location is not a directory, EXTRACT_TO is the only
                        // action offered.
                        actions.add(ACTION.EXTRACT_TO);
                    }
                    for (ACTION action : actions) {
                        qap.addAction(action);
                    }
                    break;
            }
            qap.setOnActionItemClickListener(new OnActionItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    // The selection is read when the item is tapped, not when the panel was built.
                    mExcutorFragment.doAction(actions.get(position),
                            mAdapter.getSelected());

                    // go back to normal mode once the action was started
                    mMultichoiceHelper.onModeChange(ExplorerMode.NORMAL);
                }
            });
        } else {
            final ExplorerEntry file = getCurrentFile();
            final ArrayList<ACTION> actions = file.getActions(mContext);

            // CREATE_SHORTCUT is kept only when the integer resource store_app_source equals 1.
            if (mContext.getResources().getInteger(R.integer.store_app_source) != 1) {
                actions.remove(ACTION.CREATE_SHORTCUT);
            }

            // The size check comes before REFRESH is added, so a directory with no actions of its
            // own still yields null.
            if (actions.size() > 0) {
                qap = new QuickActionPanel(mContext);

                // Both SEARCH and REFRESH go to index 0, and REFRESH is inserted last, so it ends
                // up first. Example: local folder actions [X, DELETE] become [REFRESH, SEARCH, X].
                if (file.isDirectory()) {
                    if (file.getProtocolType().isLocal()) {
                        actions.add(0, ACTION.SEARCH);
                    }
                    actions.add(0, ACTION.REFRESH);
                    actions.remove(ACTION.DELETE);
                }
                for (ACTION action : actions) {
                    qap.addAction(ActionInflater.getLabel(mContext, action, file),
                            ActionInflater.getIconResId(action));
                }
                qap.setOnActionItemClickListener(new OnActionItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        mExcutorFragment.doAction(actions.get(position), file);
                    }
                });
            }

        }
        return qap;
    }

    /**
     * Builds the panel behind the btn_amaze button. The music bit wins, so metadata 3 gives only
     * the music actions. Metadata with neither bit set gives an empty panel, but
     * refreshActionBarIcon calls this only when metadata is above 0. The files are turned into an
     * array when an item is tapped.
     */
    final QuickActionPanel createAmazeActionPanel(final ArrayList<ExplorerEntry> files,
            int metadata) {
        final ArrayList<ACTION> actions = new ArrayList<ACTION>();
        // metadata flags: 1 = music, 2 = pictures
        if ((metadata & 1) != 0) {
            actions.add(ACTION.PLAY_MUSIC);
            actions.add(ACTION.ADD_TO_PLAYLIST);
        } else if ((metadata & 2) != 0) {
            actions.add(ACTION.PLAY_SLIDESHOW);
        }
        QuickActionPanel panel = new QuickActionPanel(getActivity());
        for (ACTION a : actions) {
            panel.addAction(a);
        }
        panel.setOnActionItemClickListener(new OnActionItemClickListener() {

            @Override
            public void onItemClick(int position) {
                mExcutorFragment.doAction(actions.get(position),
                        files.toArray(new ExplorerEntry[files.size()]));

            }
        });
        return panel;
    }

    /**
     * A one-item panel whose label and effect are fixed from isSelectedAll when it is built.
     * Position 0 toggles between selecting all and clearing the selection.
     */
    private QuickActionPanel createSelectionPanel() {
        QuickActionPanel panel = new QuickActionPanel(getActivity());
        final boolean selectedAll = mMultichoiceHelper.isSelectedAll();
        if (selectedAll) {
            panel.addAction(R.string.unselect_all, R.drawable.ic_action_select_none);
        } else {
            panel.addAction(R.string.select_all, R.drawable.ic_action_select_all);
        }
        panel.setOnActionItemClickListener(new OnActionItemClickListener() {

            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        if (selectedAll)
                            mMultichoiceHelper.unselectAll();
                        else
                            mMultichoiceHelper.selectAll();
                        break;

                    default:
                        break;
                }

            }
        });

        return panel;
    }

    public abstract ExplorerEntry getCurrentFile();

    /**
     * The cast assumes the adapter's filter is an ExplorerFilter and throws ClassCastException if
     * it is not.
     */
    public ExplorerFilter getFilter() {
        return (ExplorerFilter) mAdapter.getFilter();
    }

    public ExplorerConfig getOriginalConfig() {
        return mAdapter.getConfig();
    }

    /**
     * Dispatches action bar taps by view id. It returns true for every id it knows, even when
     * nothing is shown, and false for any other id. Every panel it shows is also handed to the
     * retainer's startManage.
     */
    @Override
    public boolean onAction(ActionbarFragment fragment, View v) {
        if (v.getId() == R.id.btn_view_config) {
            mExplorerRetainer.startManage(ExplorerViewConfigDialog.showDialog(getActivity(), this));
            return true;
        }
        if (v.getId() == R.id.btn_action) {
            QuickActionPanel el = createActionPanel();
            if (el != null) {
                el.show(v);
                mExplorerRetainer.startManage(el);
            } else
                SuperToast.showMessage(getActivity(),
                        getString(R.string.err_no_action_available));

            return true;
        }

        if (v.getId() == R.id.btn_done_multichoice) {
            mMultichoiceHelper.onModeChange(ExplorerMode.NORMAL);
            return true;
        }

        if (v.getId() == R.id.btn_selection) {
            QuickActionPanel panel = createSelectionPanel();
            panel.show(v);
            mExplorerRetainer.startManage(panel);
            return true;
        }

        if (v.getId() == R.id.btn_multichoice) {
            mMultichoiceHelper.onModeChange(ExplorerMode.MULTI);
            return true;
        }

        if (v.getId() == R.id.btn_multichoice_more) {
            // Acts only in multi-choice mode with at least one entry selected; otherwise the tap
            // is still reported as handled.
            if (mMultichoiceHelper.getCurrentMode() == ExplorerMode.MULTI
                    && mAdapter.getSelectedCount() != 0) {

                QuickActionPanel el = createActionPanel();
                if (el != null) {
                    el.show(v);
                    mExplorerRetainer.startManage(el);
                }
            }
            return true;
        }

        if (v.getId() == R.id.btn_multichoice_copy) {
            // Copy, cut and delete pass the current selection as is. onSelectedChanged hides these
            // three buttons while the count is 0.
            mExcutorFragment.doAction(ACTION.COPY, mAdapter.getSelected());
            return true;
        }

        if (v.getId() == R.id.btn_multichoice_cut) {
            mExcutorFragment.doAction(ACTION.CUT, mAdapter.getSelected());
            return true;
        }

        if (v.getId() == R.id.btn_multichoice_delete) {
            mExcutorFragment.doAction(ACTION.DELETE, mAdapter.getSelected());
            return true;
        }

        return false;
    }

    /**
     * Returns whether the state actually changed. On becoming active, this fragment registers with
     * the retainer, becomes the action bar consumer, and repaints mode, counter and icons.
     * Becoming inactive only clears the flag here.
     */
    @Override
    public boolean onActiveChanged(boolean newState) {
        boolean isChanged = isActive != newState;
        if (isChanged) {
            isActive = newState;
            if (newState) {
                mExplorerRetainer.setActiveExplorerFragment(this);
                mActionBar.setConsumer(this);
                mMultichoiceHelper.refreshActionBar();
                refreshActionBarIcon();
            }
        }
        return isChanged;
    }

    /**
     * The helper fragments are looked up by tag and must already be added. mExcutorFragment and
     * mExplorerView are dereferenced at once, so both must exist before this runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mExplorerRetainer = (ExplorerRetainFragment) this
                .findFragmentByTag("ExplorerRetainFragment");

        mDragDropFragment = (DragDropFragment) findFragmentByTag("DragDropFragment");

        mExcutorFragment = (ActionExcutorFragment) findFragmentByTag("ActionExcutorFragment");
        mExcutorFragment.addActionListener(this);

        mExplorerView.setActionExcutor(mExcutorFragment);
    }

    /**
     * Ignored once the fragment is no longer alive. Otherwise it applies the config to the view
     * and stores each setting in preferences.
     */
    @Override
    public void onConfigChanged(ExplorerConfig config) {
        if (isAlive()) {
            mExplorerView.consume(config);
            FragmentActivity activity = getActivity();

            // The stored view style is compared before it is overwritten, so analytics are posted
            // only on a real style change. Moving setViewStyle above this check would stop the
            // posting.
            if (ExplorerPreference.getViewStyle(activity) != config.viewType)
                ViewTypeCycle.postViewChangedAnalytics(activity, config.viewType);

            ExplorerPreference.setViewStyle(activity, config.viewType);
            ExplorerPreference.setSortType(activity, config.sortType);
            ExplorerPreference.setSortOrder(activity, config.sortAsc);
            ExplorerPreference.setSortFolderFirst(activity, config.sortFolderFirst);
            ExplorerPreference.setShowHidden(activity, config.showHidden);
        }
    }

    /**
     * In multi-choice mode it toggles the tapped entry and updates the counters. Otherwise it
     * opens the entry through the retainer. Null items are ignored.
     */
    @Override
    public void onItemClick(AdapterView parent, View item, int position, long id) {

        final ExplorerEntry file = (ExplorerEntry) parent.getItemAtPosition(position);
        if (file != null) {
            if (mMultichoiceHelper.getCurrentMode() == ExplorerMode.MULTI) {
                mAdapter.toggleSelect(file);
                mMultichoiceHelper.onSelectedChanged(mAdapter.getSelectedCount());
            } else {
                mExplorerRetainer.load(file);

                // Saves one less than the last visible position. Example: with rows 0 to 9
                // visible, 8 is saved.
                ViewerHelper.save(file.getPath(), parent.getLastVisiblePosition() - 1);
            }
        }
    }

    /**
     * Acts only when quick config change is enabled. Volume down steps the sort and volume up
     * steps the view style. Each stores the new value, shows its title in a toast, and passes a
     * SimpleViewConfig through onConfigChanged to apply and persist the whole config. Any other
     * key, or the preference being off, returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (ExplorerPreference.isQuickConfigChangeEnable(getActivity())) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    int newSort = mCirleOfLife.switchSort();
                    ExplorerPreference.setSortType(getActivity(), newSort);

                    SuperToast.showMessage(getActivity(),
                            VisualPrefHelper.getSortTitle(getActivity(), newSort));

                    onConfigChanged(new SimpleViewConfig(mCirleOfLife.currentStyle(), newSort));
                    return true;

                case KeyEvent.KEYCODE_VOLUME_UP:
                    mCirleOfLife.switchView();

                    int newStype = mCirleOfLife.currentStyle();
                    ExplorerPreference.setViewStyle(getActivity(), newStype);

                    SuperToast.showMessage(getActivity(),
                            VisualPrefHelper.getViewTitle(getActivity(), newStype));
                    onConfigChanged(new SimpleViewConfig(newStype, mCirleOfLife.currentSort()));
                    return true;
            }
        }
        return false;
    }

    /**
     * Seeds the cycle from the adapter's current view type and sort type, then finds the action
     * bar fragment.
     */
    protected void onPostActivityCreated() {
        mCirleOfLife = new ViewTypeCycle(getActivity());
        mCirleOfLife.setStyle(mAdapter.getConfig().viewType, mAdapter.getConfig().sortType);
        mActionBar = (ActionbarFragment) findFragmentByTag("ActionbarFragment");

        // Refreshes the action bar icons on any data change or invalidation, but only while both
        // this fragment and the action bar fragment are alive.
        mAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                if (isAlive() && mActionBar.isAlive()) {
                    refreshActionBarIcon();
                }
            };

            @Override
            public void onInvalidated() {
                if (isAlive() && mActionBar.isAlive()) {
                    refreshActionBarIcon();
                }
            };
        });
    }

    /**
     * The multi-choice button is shown only where FileUtils allows multi-choice for the current
     * location. The btn_amaze button depends on metadata read from the selection or from the
     * displayed list.
     */
    protected void refreshActionBarIcon() {
        // * refresh multichoice icon
        mActionBar.findViewById(R.id.btn_multichoice).setVisibility(
                mMultichoiceHelper.canMultichoice() ? View.VISIBLE : View.GONE);

        // * refresh amaze
        final ArrayList<ExplorerEntry> list;
        // In multi-choice mode the selected array is copied into a new list. Otherwise
        // getDisplaying's list is used directly.
        if (mMultichoiceHelper.getCurrentMode() == ExplorerMode.MULTI) {
            list = new ArrayList<ExplorerEntry>();
            for (ExplorerEntry each : mAdapter.getSelected()) {
                list.add(each);
            }
        } else
            list = mAdapter.getDisplaying();

        // The click listener captures this list and this metadata, so a later tap uses the values
        // from the most recent refresh.
        final int metaData = FileUtils.getMetaData(getActivity(), list);
        View amazeView = mActionBar.findViewById(R.id.btn_amaze);
        if (metaData > 0) {
            amazeView.setVisibility(View.VISIBLE);
            amazeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuickActionPanel qap = createAmazeActionPanel(list, metaData);
                    qap.show(v);
                    mExplorerRetainer.startManage(qap);
                }
            });
        } else
            amazeView.setVisibility(View.GONE);
    }

    protected void showContextMenu(View v, ExplorerEntry file) {
        mExcutorFragment.showContextMenu(v, file);
    }

    /**
     * Inner class, so it reaches the fragment's mActionBar and getCurrentFile. It adds action bar
     * updates on top of the raw IMultichoice selection source.
     */
    public class MultiChoiceHelper {

        private IMultichoice mMultiChoice;

        public MultiChoiceHelper(IMultichoice selector) {
            mMultiChoice = selector;
        }

        public boolean canMultichoice() {
            return FileUtils.canMultichoice(getActivity(), getCurrentFile());
        }

        public ExplorerMode getCurrentMode() {
            return mMultiChoice.getCurrentMode();
        }

        /**
         * Also true when the content is empty (0 equals 0), so the selection panel then offers
         * unselect all.
         */
        public boolean isSelectedAll() {
            return mMultiChoice.getSelectedCount() == mMultiChoice.getCount();
        }

        /**
         * Does nothing if the mode is unchanged. Entering MULTI also reports a count of 0, which
         * hides copy, cut and delete.
         */
        public void onModeChange(ExplorerMode newMode) {
            if (newMode != mMultiChoice.getCurrentMode()) {
                mMultiChoice.changeMode(newMode);
                mActionBar.onModeChanged(newMode);
                if (newMode == ExplorerMode.MULTI)
                    onSelectedChanged(0);
            }
        }

        /**
         * Forwards the count to the action bar. Copy, cut and delete are hidden at zero and shown
         * for any other count.
         */
        protected void onSelectedChanged(int selectionCount) {
            mActionBar.onSelectionChanged(selectionCount);

            boolean isAllUnselected = selectionCount == 0;

            mActionBar.findViewById(R.id.btn_multichoice_copy).setVisibility(
                    isAllUnselected ? View.GONE : View.VISIBLE);
            mActionBar.findViewById(R.id.btn_multichoice_cut).setVisibility(
                    isAllUnselected ? View.GONE : View.VISIBLE);
            mActionBar.findViewById(R.id.btn_multichoice_delete).setVisibility(
                    isAllUnselected ? View.GONE : View.VISIBLE);

        }

        /**
         * Does nothing unless the action bar fragment is added; otherwise it repaints the mode and
         * the current selection count.
         */
        public void refreshActionBar() {
            if (mActionBar.isAdded()) {
                mActionBar.onModeChanged(getCurrentMode());
                onSelectedChanged(mMultiChoice.getSelectedCount());
            }
        }

        /**
         * Skipped when the content is empty, so the counters stay untouched.
         */
        public void selectAll() {
            if (!mMultiChoice.isContentEmpty()) {
                mMultiChoice.selectAll();
                onSelectedChanged(mMultiChoice.getSelectedCount());
            }
        }

        /**
         * Reports 0 directly instead of reading the count back from the selection source.
         */
        public void unselectAll() {
            mMultiChoice.unselectAll();
            onSelectedChanged(0);
        }

    }

}
