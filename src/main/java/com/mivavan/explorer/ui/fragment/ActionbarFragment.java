/*
 * Builds the explorer's top bar and switches it between three rows: the normal row, a multi-choice
 * row inflated on first use by MultiChoice, and a drop-target row inflated by DragDropHolder when
 * a drag first starts. Clicks on bar buttons reach onClick, which offers each one to the current
 * ActionBarConsumer before handling the drawer toggle, the utility panel and the file-type filter
 * panel itself. The call order matters: onAttach finds the activity drawer, onCreateView builds
 * the views and a drawer listener, and onActivityCreated looks up sibling fragments by tag,
 * registers for drag gestures, attaches the drawer listener and applies the notification state.
 * setConsumer supplies the ExplorerFilter that the filter text box and the type panel write into.
 */
package com.mivavan.explorer.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavan.about.About;
import com.mivavan.explorer.ActionInflater;
import com.mivavan.explorer.ExplorerApplication;
import com.mivavan.explorer.ExplorerConst.ExplorerMode;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.core.util.PrefUtils;
import com.mivavan.explorer.engine.ExplorerDragArgs;
import com.mivavan.explorer.engine.ExplorerFilter;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.ui.activity.LayoutConfigActivity;
import com.mivavan.explorer.ui.activity.ServiceInfoActivity;
import com.mivavan.explorer.ui.dialog.StorageUsageDialog;
import com.mivavan.explorer.ui.dialog.ThemeSelectorDialog;
import com.mivavan.explorer.ui.gesture.GestureArgs;
import com.mivavan.explorer.ui.gesture.GestureSource;
import com.mivavan.explorer.ui.gesture.GestureTarget;
import com.mivavan.explorer.ui.gesture.dragdrop.DragDropObverser;
import com.mivavan.explorer.ui.gesture.listener.GestureInOutListener;
import com.mivavan.explorer.ui.gesture.listener.GestureListener;
import com.mivavan.explorer.ui.gesture.listener.GestureListener.LazyGestureListener;
import com.mivavan.explorer.ui.gesture.widget.GestureButton;
import com.mivavan.explorer.ui.gesture.widget.GestureImageButton;
import com.mivavan.explorer.ui.view.DrawerLayoutExt;
import com.mivavan.explorer.ui.view.FilterView;
import com.mivavan.explorer.ui.view.HintView;
import com.mivavan.explorer.ui.view.MyDrawerListener.DrawerIndicatorListener;
import com.mivavan.explorer.ui.view.SlideDrawable;
import com.mivavan.explorer.ui.view.actionpanel.QuickActionPanel;
import com.mivavan.explorer.ui.view.actionpanel.QuickActionPanel.OnActionItemClickListener;
import com.mivavan.explorer.utils.AppUtils;
import com.mivavan.explorer.utils.DeviceUtils;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.utils.LazyListeners.SuperLazyGestureInOutListener;
import com.mivavan.explorer.utils.LazyListeners.SuperLazyGestureListener;
import com.mivavan.explorer.utils.ResourceHelper.Themes;
import com.mivavan.explorer.utils.StatedLayerDrawable;
import com.mivavan.explorer.utils.ViewAnimator;
import com.mivavan.explorer.utils.notification.NotificationManager;

import java.util.ArrayList;

/**
 * Every bar button, including those in the lazily inflated multi-choice row, uses this fragment as
 * its click listener, so all clicks pass through onClick.
 */
public class ActionbarFragment extends BaseFragment implements OnClickListener {

    /**
     * Whoever owns the current listing implements this; onClick asks it about every click first,
     * and setConsumer takes its filter as the one the bar edits.
     */
    public interface ActionBarConsumer {
        /**
         * Return {@code true} if this want to swallow up the click event
         */
        boolean onAction(ActionbarFragment fragment, View actionView);

        ExplorerFilter getFilter();
    }

    /*
     * RELEATED VIEW
     */
    private View mRootView;
    /**
     * container app Icon for SlideMenu
     */
    private View mAppIcon;
    /**
     * Created in onCreateView; DragDropHolder also reads its mMode to keep the drop row hidden
     * while multi-selection is active.
     */
    MultiChoice mMultiChoiceHelper;
    private DragDropHolder mDragDropHolder;
    private FilterView mFilterView;
    /**
     * Set only by setConsumer, so it is null until a consumer is attached; the FilterView listener
     * skips updates while it is null.
     */
    ExplorerFilter mCurrentFilter;
    TextView mFilterText;

    /**
     * Looked up from the activity in onAttach and null if the activity's layout has no such view,
     * which is why the listener add and remove calls check it first.
     */
    DrawerLayoutExt mActivityDrawer;
    /**
     * Rebuilt on every onCreateView because it closes over that view's action holders; the
     * previous instance is removed from the drawer before it is replaced.
     */
    private DrawerLayout.DrawerListener mDrawerListener;

    private ActionBarConsumer mConsumer;

    NotificationManager mNotification;

    /**
     * These three are found by tag in onActivityCreated, so they are null until then; drag
     * handling and the popup panels use them.
     */
    ExplorerRetainFragment mRetainer;
    ActionExcutorFragment mActionExcuter;
    DragDropFragment mDragDropFragment;

    /**
     * Listens to drag gestures from DragDropFragment. When a drag starts it fills the drop buttons
     * with quick actions for the dragged entries and swaps them in for the normal row. When the
     * drag ends it swaps the normal row back. Dropping entries on a button runs that button's
     * ACTION on them through mActionExcuter.
     */
    private class DragDropHolder extends LazyGestureListener {
        final ActionbarFragment fragment;
        protected View mNormalView;
        protected View mDropView;
        /**
         * True only between a drag start that found actions and the next gesture end, so ending a
         * drag that showed nothing leaves the views untouched.
         */
        protected boolean isDropShowing;
        private boolean inflated = false;
        private View[] mActionButtons;
        private ViewStub mStub;
        /**
         * Set only when the buttons carry text, because only then is the button holder's gravity
         * moved to follow the point where the drag began.
         */
        private boolean mShouldRealign = false;
        private LinearLayout mBtnHolder;
        private ActionHelper mHelper;

        /**
         * Hides the difference between text buttons and icon-only buttons. The variant is chosen
         * once in inflate. setup wires gestures and registers the button as droppable, and
         * setAction sets its look and stores the ACTION in the tag that the drop handler reads
         * back.
         */
        abstract class ActionHelper {
            final DragDropHolder holder;

            ActionHelper(DragDropHolder holder) {
                this.holder = holder;
            }

            abstract void setup(View view, GestureListener listener,
                    GestureInOutListener inoutListener, DragDropObverser obverser);

            abstract void setAction(View button, ACTION action);
        }

        DragDropHolder(ActionbarFragment fragment, View normalView, ViewStub stub) {
            this.fragment = fragment;
            mStub = stub;
            mNormalView = normalView;
        }

        /**
         * The flag is set before the stub is inflated, so later calls return at once and the stub
         * is only inflated the first time.
         */
        private void inflate() {
            if (!inflated) {
                inflated = true;
                final View root = mStub.inflate();
                mActionButtons = new View[] {
                        find(root, R.id.btn_drag_action_1),
                        find(root, R.id.btn_drag_action_2),
                        find(root, R.id.btn_drag_action_3),
                        find(root, R.id.btn_drag_action_4),
                        find(root, R.id.btn_drag_action_5),
                };
                // Each background must be a LayerDrawable for StatedLayerDrawable; every button
                // starts in its normal, unhovered state.
                for (View btn : mActionButtons) {
                    StatedLayerDrawable.normal((LayerDrawable) btn.getBackground());
                }
                // The first button's class decides the helper for all five, so the layout is
                // expected to use one widget type for every drop button.
                boolean buttonWithText = mActionButtons[0] instanceof GestureButton;
                if (buttonWithText) {
                    mShouldRealign = true;
                    mBtnHolder = (LinearLayout) find(root, R.id.layout_drag_drop_tool);
                    mHelper = new ActionHelper(this) {

                        @Override
                        void setAction(View button, ACTION action) {
                            GestureButton _btn = (GestureButton) button;
                            Themes.setupCompoundDrawable(fragment.getActivity(), _btn,
                                    ActionInflater.getIconResId(action), 0, 0, 0);
                            _btn.setText(ActionInflater.getLabel(fragment.getActivity(), action));
                            _btn.setTag(action);
                        }

                        @Override
                        void setup(View button, GestureListener gListener,
                                GestureInOutListener listener, DragDropObverser obverser) {
                            GestureButton _btn = (GestureButton) button;
                            _btn.setGestureListener(gListener);
                            _btn.setGestureInOutListener(listener);
                            obverser.addDroppable(_btn);
                        }
                    };
                } else {
                    mHelper = new ActionHelper(this) {

                        @Override
                        void setup(View button, GestureListener gListener,
                                GestureInOutListener listener, DragDropObverser obverser) {
                            GestureImageButton _btn = (GestureImageButton) button;
                            _btn.setGestureListener(gListener);
                            _btn.setGestureInOutListener(listener);
                            obverser.addDroppable(_btn);
                        }

                        @Override
                        void setAction(View button, ACTION action) {
                            GestureImageButton _btn = (GestureImageButton) button;
                            int iconResId = ActionInflater.getIconResId(action);
                            Themes.setupImageViewIcon(fragment.getActivity(), _btn, iconResId);
                            _btn.setTag(action);
                        }
                    };
                }
                // Highlights a drop button while a drag hovers over it and restores its normal
                // state when the drag leaves.
                GestureInOutListener inoutListener = new SuperLazyGestureInOutListener() {
                    @Override
                    public void onEnter(GestureSource srcView, GestureTarget tgtView) {
                        StatedLayerDrawable.hover((LayerDrawable) ((View) tgtView).getBackground());
                    }

                    @Override
                    public void onExit(GestureSource srcView, GestureTarget tgtView) {
                        StatedLayerDrawable.normal((LayerDrawable) ((View) tgtView).getBackground());
                    }
                };

                // On drop, the action comes from the tag that setAction wrote during
                // onGestureStart, so a button only acts after it has been assigned an action.
                GestureListener gListener = new SuperLazyGestureListener() {
                    @Override
                    public void onGestureExcute(GestureSource srcView, GestureArgs args,
                            GestureTarget tgtView) {
                        ExplorerDragArgs itemHolder = (ExplorerDragArgs) args;
                        ExplorerEntry[] files = itemHolder.getFiles();
                        ACTION action = (ACTION) tgtView.getTag();
                        fragment.mActionExcuter.doAction(action, files);

                    }
                };
                // mDragDropFragment is assigned in onActivityCreated, and inflate only runs from a
                // gesture start after setupDragDrop has registered this holder there.
                final DragDropObverser obverser = fragment.mDragDropFragment.getObverser();
                for (View btn : mActionButtons) {
                    mHelper.setup(btn, gListener, inoutListener, obverser);
                }

                // This whole layout is what onGestureStart and onGestureEnd swap with the normal
                // row.
                mDropView = find(root, R.id.layout_drag_drop_tool);
            }
        }

        /**
         * Called from onActivityCreated once DragDropFragment has been found; until then no drag
         * events reach this holder.
         */
        final void setupDragDrop() {
            fragment.mDragDropFragment.addGestureListener(this);
        }

        @Override
        public void onGestureEnd(GestureSource srcView) {
            // Restores the normal row with a short fade only if a drop row was actually shown for
            // this drag.
            if (isDropShowing) {
                mDropView.setVisibility(View.GONE);
                mNormalView.setVisibility(View.VISIBLE);
                ViewAnimator.animate(fragment.getActivity(), mNormalView, R.anim.anim_fade_in_short,
                        null);
                isDropShowing = false;
            }
        }

        @Override
        public void onGestureStart(GestureSource source, int xpress, int ypress, GestureArgs args) {
            // Returns before inflating when the fragment is not alive or the bar is in
            // multi-choice mode, so the drop row never replaces the multi-choice row.
            if (!fragment.isAlive() || fragment.mMultiChoiceHelper.mMode == ExplorerMode.MULTI)
                return;

            inflate();
            ExplorerDragArgs itemHolder = (ExplorerDragArgs) args;
            final ExplorerEntry[] files = itemHolder.getFiles();
            final ArrayList<ACTION> actions = FileUtils.getQuickAction(fragment.getActivity(),
                    files);
            // With no quick actions the normal row stays put and isDropShowing stays false, so the
            // matching gesture end is a no-op.
            if (!actions.isEmpty()) {
                final int size = actions.size();
                // The first size buttons get actions and the rest are hidden; with three actions,
                // buttons 0 to 2 show and buttons 3 and 4 are gone.
                for (int i = 0; i < size; i++) {
                    mHelper.setAction(mActionButtons[i], actions.get(i));
                    mActionButtons[i].setVisibility(View.VISIBLE);
                }
                for (int i = size; i < mActionButtons.length; i++) {
                    mActionButtons[i].setVisibility(View.GONE);
                }

                // align the drop buttons with the third of the screen the drag started in
                if (mShouldRealign) {
                    // With a screen 1080 pixels wide, count is 360: a drag starting at x 200
                    // aligns the buttons left, at 500 centers them, and at 900 aligns them right.
                    final Point dSize = DeviceUtils.getScreenSize(fragment.getActivity());
                    int count = dSize.x / 3;
                    if (xpress < count)
                        mBtnHolder.setGravity(Gravity.LEFT);
                    else if (xpress < count * 2)
                        mBtnHolder.setGravity(Gravity.CENTER_HORIZONTAL);
                    else
                        mBtnHolder.setGravity(Gravity.RIGHT);
                }
                // Sets the flag before swapping, so onGestureEnd knows there is a drop row to
                // hide.
                isDropShowing = true;
                mNormalView.setVisibility(View.GONE);
                mDropView.setVisibility(View.VISIBLE);
                ViewAnimator.animate(fragment.getActivity(), mDropView, R.anim.anim_scale_y_in,
                        null);
            }

        }
    };

    /**
     * Searches this fragment's own root, which is only assigned at the end of onCreateView, so
     * calling this earlier finds nothing.
     */
    public View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tags must match those used when the activity added these fragments; a tag that
        // matches no fragment leaves the field null.
        mRetainer = (ExplorerRetainFragment) findFragmentByTag("ExplorerRetainFragment");
        mActionExcuter = (ActionExcutorFragment) findFragmentByTag("ActionExcutorFragment");
        mDragDropFragment = (DragDropFragment) findFragmentByTag("DragDropFragment");

        // mDragDropHolder was created in onCreateView, which runs before onActivityCreated, so it
        // exists here.
        mDragDropHolder.setupDragDrop();
        mNotification = NotificationManager.getInstance(getActivity());
        if (mActivityDrawer != null) {
            // Attaches the listener built in onCreateView; onDetach removes it again.
            mActivityDrawer.addDrawerListener(mDrawerListener);
        }
        // mNotification must be set first, since updateNotificationStatus reads its count.
        updateNotificationStatus();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The view with this id must be a DrawerLayoutExt; if the activity has none, the field
        // stays null.
        mActivityDrawer = (DrawerLayoutExt) activity.findViewById(R.id.slidemenu_root);
    }

    @Override
    public void onClick(View v) {

        // A consumer that returns true stops the built-in handling. Ids without a branch below,
        // such as the multi-choice, view-config and action buttons, do nothing unless the consumer
        // handles them.
        if (mConsumer != null && mConsumer.onAction(this, v)) {
            return;
        }

        // The app title button toggles the start drawer: it closes the drawer if it is open and
        // opens it otherwise.
        if (v.getId() == R.id.btn_app_title) {
            if (mActivityDrawer.isDrawerOpen(Gravity.START)) {
                mActivityDrawer.closeDrawer(Gravity.START);
            } else {
                mActivityDrawer.openDrawer(Gravity.START);
            }
        } else if (v.getId() == R.id.btn_utility) {
            showUtilityPanel(v);
        } else if (v.getId() == R.id.layout_filter_holder) {
            showFilterPanel(v);
        }
    }

    /**
     * Maps a FILETYPE to the same labels that showFilterPanel uses, so setConsumer can restore the
     * filter text. A null type, or a type with no case here, yields the "all" label.
     */
    private String getTypeFilterName(FILETYPE type) {
        int resId = R.string.all;
        if (type != null) {
            switch (type) {
                case TEXT:
                    resId = R.string.documents;
                    break;
                case IMAGE:
                    resId = R.string.image;
                    break;
                case SOUND:
                    resId = R.string.audio;
                    break;
                case VIDEO:
                    resId = R.string.video;
                    break;
                case APK:
                    resId = R.string.apk;
                    break;
                default:
                    break;
            }
        }
        return getString(resId);
    }

    /**
     * Two parallel arrays, indexed by the tapped position, supply both the label and the type.
     * Tapping position 2 sets the text to the image label and the filter's type to IMAGE; position
     * 0 passes a null type, which getTypeFilterName also shows as "all".
     */
    private void showFilterPanel(View v) {
        QuickActionPanel panelLayout = new QuickActionPanel(getActivity());

        final int[] filters = new int[] {
                R.string.all, R.string.documents, R.string.image, R.string.audio, R.string.video,
                R.string.apk,
        };
        final FILETYPE[] fileTypes = new FILETYPE[] {
                null, FILETYPE.TEXT, FILETYPE.IMAGE, FILETYPE.SOUND, FILETYPE.VIDEO, FILETYPE.APK,
        };
        for (int id : filters) {
            panelLayout.addAction(getString(id), 0);
        }

        panelLayout.setOnActionItemClickListener(new OnActionItemClickListener() {
            @Override
            public void onItemClick(int position) {
                mFilterText.setText(filters[position]);
                mCurrentFilter.setMimetype(fileTypes[position], true);
            }
        });

        panelLayout.show(v);
        mRetainer.startManage(panelLayout);
    }

    /**
     * UTIL_ITEMS and ICON_ITEMS are parallel and must stay the same length and order, and the
     * cases in onItemClick follow that same order. Adding an entry needs a change in all three
     * places.
     */
    private void showUtilityPanel(View v) {
        final FragmentActivity activity = getActivity();
        final int[] UTIL_ITEMS = new int[] {
                R.string.preference, R.string.layout_config, R.string.theme, R.string.transfer,
                R.string.device_info, R.string.mivavan_store, R.string.about,
        };
        final int[] ICON_ITEMS = new int[] {
                R.drawable.ic_action_settings, R.drawable.ic_action_layout_config,
                R.drawable.ic_action_theme, R.drawable.ic_action_transfers,
                R.drawable.ic_phone_port, R.drawable.ic_action_store,
                R.drawable.ic_action_properties,
        };

        final QuickActionPanel qa = new QuickActionPanel(activity);

        for (int i = 0; i < UTIL_ITEMS.length; i++) {
            qa.addAction(UTIL_ITEMS[i], ICON_ITEMS[i]);
        }

        qa.setOnActionItemClickListener(new OnActionItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Each case index is the entry's position in UTIL_ITEMS: 0 opens preferences, 1
                // layout config, 2 the theme picker, 3 the service info screen, 4 storage usage, 6
                // the about screen.
                switch (position) {
                    case 0:
                        AppUtils.goPref(activity, 200);
                        break;
                    case 1:
                        AppUtils.startActivity(activity, LayoutConfigActivity.class, 207);
                        break;
                    case 2:
                        ThemeSelectorDialog.showThemes(activity);
                        break;
                    case 3:
                        AppUtils.startActivity(activity, ServiceInfoActivity.class);
                        break;
                    case 4:
                        StorageUsageDialog.showDialog(activity);
                        break;
                    case 5:
                        AppUtils.startMivaVanStore(activity);
                        break;
                    case 6:
                        About.show(getActivity(), !ExplorerApplication.isAwesome(getActivity()));
                        break;
                    default:
                        break;

                }
            }
        });

        qa.show(v);
        mRetainer.startManage(qa);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater _inflater;
        try {
            _inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(),
                    ExplorerPreference.getDrawerThemeResId(getActivity())));
        } catch (Throwable e) {
            e.printStackTrace();
            _inflater = inflater;
        }
        final View v = _inflater.inflate(R.layout.fragment_actionbar, null);
        // Icons are set up with the unthemed inflater's context, not the drawer-themed one used
        // for inflation.
        final Context context = inflater.getContext();

        mAppIcon = find(v, R.id.btn_app_title);
        // Both helpers get the same normal row and hide it while their own row is shown.
        mMultiChoiceHelper = new MultiChoice(this, v.findViewById(R.id.layout_normal),
                (ViewStub) v.findViewById(R.id.stub_actionbar_multichoice));
        mDragDropHolder = new DragDropHolder(this, v.findViewById(R.id.layout_normal),
                (ViewStub) v.findViewById(R.id.stub_actionbar_dragdrop));

        ImageButton multiBtn = (ImageButton) find(v, R.id.btn_multichoice);
        ImageButton viewConfig = (ImageButton) find(v, R.id.btn_view_config);
        ImageButton actionBtn = (ImageButton) find(v, R.id.btn_action);
        ImageButton utilBtn = (ImageButton) find(v, R.id.btn_utility);

        Themes.setupImageViewIcon(context, viewConfig, R.drawable.ic_view);
        Themes.setupImageViewIcon(context, actionBtn, R.drawable.ic_more);
        Themes.setupImageViewIcon(context, utilBtn, R.drawable.ic_more);
        Themes.setupImageViewIcon(context, multiBtn, R.drawable.ic_multichoice);
        Themes.setupImageViewIcon(context, (ImageView) v.findViewById(R.id.btn_amaze),
                R.drawable.ic_action_play);

        multiBtn.setOnClickListener(this);
        viewConfig.setOnClickListener(this);
        actionBtn.setOnClickListener(this);
        utilBtn.setOnClickListener(this);
        v.findViewById(R.id.layout_filter_holder).setOnClickListener(this);

        mFilterView = (FilterView) find(v, R.id.filter_view);
        // Typed filter text is passed to the current filter, and skipped while no consumer has
        // supplied one.
        mFilterView.setFilterListener(new Consumable<String>() {

            @Override
            public boolean consume(String filter) {
                if (mCurrentFilter != null) {
                    mCurrentFilter.setFilter(filter, true);
                }
                return false;
            }
        });
        mFilterText = (TextView) find(v, R.id.text_filter);
        // Starts on the "all" label, which matches getTypeFilterName(null); setConsumer replaces
        // it once a filter exists.
        mFilterText.setText(getString(R.string.all));

        /* FILTER TOGGLING */

        final View filterBar = v.findViewById(R.id.layout_filter);
        final ImageButton toggleFilterBarBtn = (ImageButton) find(v, R.id.btn_toggle_filter);

        // Both views are optional in the layout; the toggle is only wired when both exist.
        if (toggleFilterBarBtn != null && filterBar != null) {
            Themes.setupImageViewIcon(context, toggleFilterBarBtn, R.drawable.ic_filter);

            // The saved preference sets the first visibility; each click flips it and stores the
            // new state, so the next onCreateView restores it.
            if (!ExplorerPreference.shouldShowFilterBar(context)) {
                filterBar.setVisibility(View.GONE);
            }

            toggleFilterBarBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filterBar.getVisibility() == View.VISIBLE) {
                        filterBar.setVisibility(View.GONE);
                        ExplorerPreference.setShowFilterBar(getActivity(), false);
                    } else {
                        filterBar.setVisibility(View.VISIBLE);
                        ExplorerPreference.setShowFilterBar(getActivity(), true);
                    }
                }
            });

        }

        // The drawer indicator image and the drawer listener below share this drawable.
        final SlideDrawable slideDrawable = new SlideDrawable(Themes.getActionIcon(context,
                context.getResources(), R.drawable.ic_drawer, true));
        ((ImageView) v.findViewById(R.id.img_drawer_indic)).setImageDrawable(slideDrawable);

        final View browsingActionsHolder = v.findViewById(R.id.layout_browsing_actions);
        final View settingActionsHolder = v.findViewById(R.id.layout_setting_actions);

        // A recreated view brings a new listener, so the one added for the previous view is
        // removed first.
        if (mActivityDrawer != null && mDrawerListener != null) {
            mActivityDrawer.removeDrawerListner(mDrawerListener);
        }
        // While the drawer moves, this listener swaps the bar between the browsing actions and the
        // setting actions.
        mDrawerListener = new DrawerIndicatorListener(slideDrawable) {

            private void showBrowsings() {
                browsingActionsHolder.setVisibility(View.VISIBLE);
                settingActionsHolder.setVisibility(View.GONE);
                ViewAnimator.fadeIn(getActivity(), browsingActionsHolder);
            }

            private void showSettings() {
                browsingActionsHolder.setVisibility(View.GONE);
                settingActionsHolder.setVisibility(View.VISIBLE);
                ViewAnimator.fadeIn(getActivity(), settingActionsHolder);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The flag is written before the hint is posted, so the hint on the utility button
                // appears only once even if the drawer opens again.
                if (!PrefUtils.getBooleanPreference(getActivity(),
                        "PREFERENCE_HINT_SHOWN", false)) {
                    PrefUtils.setBooleanPreference(getActivity(),
                            "PREFERENCE_HINT_SHOWN", true);
                    postRunnable(new Runnable() {

                        @Override
                        public void run() {
                            new HintView(getActivity()).show(
                                    settingActionsHolder.findViewById(R.id.btn_utility),
                                    getString(R.string.hint_preference_btn));
                        }
                    });
                }
            }

            @Override
            public void onDrawerStateChanged(int state) {
                super.onDrawerStateChanged(state);

                // Dragging shows the setting actions at once; on idle the choice follows whether
                // the drawer really ended open, so a drag that closes it again returns to the
                // browsing actions. Other states leave the bar as it is.
                switch (state) {
                    case DrawerLayout.STATE_DRAGGING:
                        showSettings();
                        break;
                    case DrawerLayout.STATE_IDLE:
                        if (mActivityDrawer.isDrawerOpen(Gravity.START)) {
                            showSettings();
                        } else {
                            showBrowsings();
                        }
                        break;
                }
            }
        };

        mRootView = v;
        return v;
    }

    /**
     * Removes the listener that onActivityCreated attached, so a drawer that outlives this
     * fragment stops calling into it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mActivityDrawer != null) {
            mActivityDrawer.removeDrawerListner(mDrawerListener);
        }
    }

    /*
     * MULTI CHOICE FUNCTIONS
     */
    private class MultiChoice {

        private View mHolder;
        private TextView mSelectedCountTxt;
        final ActionbarFragment fragment;
        ExplorerMode mMode;
        private boolean inflated;
        private View mNormalView;
        private ViewStub mStub;

        public MultiChoice(ActionbarFragment fragment, View normal, ViewStub stub) {
            this.fragment = fragment;
            // Starts in NORMAL so that the first change to MULTI shows the row; a first call with
            // NORMAL only inflates it.
            mMode = ExplorerMode.NORMAL;
            inflated = false;
            mNormalView = normal;
            mStub = stub;
        }

        private void inflate() {
            if (!inflated) {
                inflated = true;
                mHolder = mStub.inflate();
                mSelectedCountTxt = (TextView) mHolder.findViewById(R.id.text_selected_count);
                View selectAllBtn = find(mHolder, R.id.btn_done_multichoice);
                ImageView copyBtn = (ImageView) find(mHolder, R.id.btn_multichoice_copy);
                ImageView cutBtn = (ImageView) find(mHolder, R.id.btn_multichoice_cut);
                ImageView deleteBtn = (ImageView) find(mHolder, R.id.btn_multichoice_delete);
                ImageView moreBtn = (ImageView) find(mHolder, R.id.btn_multichoice_more);
                selectAllBtn.setOnClickListener(fragment);
                copyBtn.setOnClickListener(fragment);
                cutBtn.setOnClickListener(fragment);
                deleteBtn.setOnClickListener(fragment);
                moreBtn.setOnClickListener(fragment);
                final Context context = fragment.getActivity();
                // The done button may be an image button or a text button, depending on the
                // inflated layout, so its icon is applied the matching way.
                if (selectAllBtn instanceof ImageButton) {
                    Themes.setupImageViewIcon(context, (ImageButton) selectAllBtn,
                            R.drawable.ic_action_done);
                } else {
                    Themes.setupCompoundDrawable(context, (Button) selectAllBtn,
                            R.drawable.ic_action_done, 0, 0, 0);
                }
                Themes.setupImageViewIcon(context, copyBtn, R.drawable.ic_action_copy);
                Themes.setupImageViewIcon(context, cutBtn, R.drawable.ic_action_cut);
                Themes.setupImageViewIcon(context, deleteBtn, R.drawable.ic_action_delete);
                Themes.setupImageViewIcon(context, moreBtn, R.drawable.ic_more);
                mHolder.findViewById(R.id.btn_selection).setOnClickListener(fragment);
            }
        }

        /**
         * Inflates even when nothing changes; a repeated mode returns without touching views.
         * Going from NORMAL to MULTI hides the normal row and scales the multi-choice row in;
         * going back fades the normal row in.
         */
        public void onModeChanged(ExplorerMode mode) {
            inflate();
            if (mMode != mode) {
                mMode = mode;
                switch (mode) {
                    case NORMAL:
                        mHolder.setVisibility(View.GONE);
                        mNormalView.setVisibility(View.VISIBLE);
                        ViewAnimator.animate(fragment.getActivity(), mNormalView,
                                R.anim.anim_fade_in_short, null);
                        break;
                    case MULTI:
                        mNormalView.setVisibility(View.GONE);
                        mHolder.setVisibility(View.VISIBLE);
                        ViewAnimator.animate(fragment.getActivity(), mHolder,
                                R.anim.anim_scale_y_in, null);
                        break;
                }
            }
        }

        /**
         * Shows the count as plain digits; the row is inflated first, so an early count is not
         * lost.
         */
        public void onSelectionChanged(int itemc) {
            inflate();
            mSelectedCountTxt.setText(String.valueOf(itemc));
        }
    }

    /**
     * Called by the owner of the listing; it only forwards to the helper, which does the lazy
     * inflation.
     */
    public void onModeChanged(ExplorerMode mode) {
        mMultiChoiceHelper.onModeChanged(mode);
    }

    public void onSelectionChanged(int selectionc) {
        mMultiChoiceHelper.onSelectionChanged(selectionc);
    }

    /*
     * INTERNAL LOGIC
     */
    final void updateNotificationStatus() {
        // With pending notifications the app icon is highlighted, and clicking it opens the
        // notification dialog instead of the drawer. The dialog is given a runnable that calls
        // this method again.
        if (mNotification.getCount() > 0) {
            mAppIcon.setBackgroundColor(Themes.getThemeColor(getActivity(),
                    R.attr.highlightBgColor));
            mAppIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Runnable notifyRunnable = new Runnable() {

                        @Override
                        public void run() {
                            updateNotificationStatus();
                        }
                    };

                    mRetainer
                            .startManage(mNotification.showDialog(getActivity(), notifyRunnable));
                }
            });
        } else {
            mAppIcon.setBackgroundResource(Themes.getThemeResourceId(getActivity(),
                    R.attr.btnBg));
            // With no notifications, clicks go back to onClick, whose btn_app_title branch toggles
            // the drawer.
            mAppIcon.setOnClickListener(this);
        }
    }

    /*
     * EXPOSE API
     */
    public void setConsumer(ActionBarConsumer consumer) {
        // Replaces any earlier consumer and takes its filter. The labels are refreshed only while
        // the fragment is alive; otherwise the text stays as onCreateView set it.
        mConsumer = consumer;
        mCurrentFilter = consumer.getFilter();
        if (isAlive()) {
            mFilterText.setText(getTypeFilterName(mCurrentFilter.getFileType()));
            mFilterView.setText(mCurrentFilter.getFilter(), false);
        }
    }
}
