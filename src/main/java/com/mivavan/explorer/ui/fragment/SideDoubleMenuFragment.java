/*
 * Builds a two-column navigation drawer from three lists: the root sections, the children of the
 * picked section, and storage usage gauges. A tap on a main row either opens that entry or loads
 * its children on a background task, then swaps the gauges for the secondary list. A tap on a
 * secondary row opens that entry through the retained explorer fragment. The fragment listens for
 * drawer events while attached: closing resets the selection and hides the secondary list, and
 * opening re-reads storage figures. onCreateView must run before onActivityCreated, because every
 * adapter inflates rows through mInflater and the fragment reaches the list views it sets.
 */
package com.mivavan.explorer.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.explorer.ExplorerApplication;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ErrorAnalytics;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.WrapperEntry;
import com.mivavan.explorer.core.fs.local.StorageInfo;
import com.mivavan.explorer.core.fs.sorter.FileSorter;
import com.mivavan.explorer.core.util.asynctask.BaseTask.SimpleTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.engine.filesystem.special.AppEntry.AppRootDirectory;
import com.mivavan.explorer.engine.filesystem.special.BookmarkRootEntry;
import com.mivavan.explorer.engine.filesystem.special.CloudRootEntry;
import com.mivavan.explorer.engine.filesystem.special.HomeEntry;
import com.mivavan.explorer.engine.filesystem.special.NetworkRootDirectory;
import com.mivavan.explorer.engine.filesystem.special.SpecialDirectoryEntry;
import com.mivavan.explorer.engine.filesystem.special.StorageRootEntry;
import com.mivavan.explorer.engine.filesystem.special.library.LibraryDirectory;
import com.mivavan.explorer.ui.activity.PurchaseActivity;
import com.mivavan.explorer.ui.fragment.viewer.ViewerFactory;
import com.mivavan.explorer.ui.view.CircularProgressBar;
import com.mivavan.explorer.ui.view.DrawerLayoutExt;
import com.mivavan.explorer.utils.AppUtils;
import com.mivavan.explorer.utils.ResourceHelper.Themes;
import com.mivavan.explorer.utils.SuperToast;
import com.mivavan.explorer.utils.ViewAnimator;
import com.mivavan.explorer.utils.ViewAnimator.DIRECTION;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Handles drawer events and the clicks of the exit and upgrade buttons. The list fields are
 * package-visible because the inner adapters reach them through their fragment reference.
 */
public class SideDoubleMenuFragment extends BaseFragment implements DrawerListener, OnClickListener {

    /**
     * Inflater bound to the drawer theme, or the plain one if that failed. It is null until
     * onCreateView runs, so every row in all three lists follows the drawer theme.
     */
    LayoutInflater mInflater;

    /**
     * The main list holds the root sections. The secondary list shows the picked section's
     * children and is GONE whenever the drawer closes. The storage list shows gauges and is hidden
     * while the secondary list is in use.
     */
    ListView mMainList;
    ListView mSecondaryList;
    ListView mStorageInfoList;

    /**
     * Null when the host activity has no view with id slidemenu_root; each use checks for that.
     */
    private DrawerLayoutExt mActivityDrawer;

    private OverviewAdapter  mOverviewAdapter;
    private DeviceInfoAdapter mDeviceAdapter;
    /**
     * Found by tag in onActivityCreated; showEntry passes every chosen entry to its load method.
     */
    private ExplorerRetainFragment mExplorerRetainer;

    /**
     * Fills the main list and binds the storage list, reading storage once so the gauges have
     * values before the drawer first opens.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();

        ArrayList<ExplorerEntry> rootEntries = new ArrayList<ExplorerEntry>();
        // Each wrapper constructor may throw. A failure is logged and skips only that entry, and
        // the menu shows the others. The add order is the order of the main
        // list.
        try {
            rootEntries.add(new HomeWrapper(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rootEntries.add(new DeviceEntry(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rootEntries.add(new LibraryWrapper(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rootEntries.add(new NetworkWrapper(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rootEntries.add(new CloudWrapper(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rootEntries.add(new BookmarkkWrapper(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rootEntries.add(new ApplicationWrapper(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter is also the click listener, so the selected row is tracked in one place for
        // both lists.
        mOverviewAdapter = new OverviewAdapter(this, activity, rootEntries);
        mMainList.setAdapter(mOverviewAdapter);
        mMainList.setOnItemClickListener(mOverviewAdapter);

        mExplorerRetainer = (ExplorerRetainFragment) findFragmentByTag("ExplorerRetainFragment");

        mDeviceAdapter = new DeviceInfoAdapter(this, activity);
        mStorageInfoList.setAdapter(mDeviceAdapter);
        mDeviceAdapter.reload();
    }

    /**
     * Looks up the drawer among the host activity's views and subscribes to it; onDetach
     * unsubscribes, so a detached fragment gets no drawer callbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivityDrawer = (DrawerLayoutExt) activity.findViewById(R.id.slidemenu_root);
        if (mActivityDrawer != null) {
            mActivityDrawer.addDrawerListener(this);
        }

    }

    /**
     * The upgrade button shows a report dialog when ExplorerApplication.isAwesome is true and
     * starts PurchaseActivity otherwise. onCreateView relabels it as feedback under the same test.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_exit) {
            getActivity().finish();
        } else if (v.getId() == R.id.btn_go_pro) {
            Activity context = getActivity();
            if (ExplorerApplication.isAwesome(context)) {
                AppUtils.showReportDialog(context);
            } else {
                PurchaseActivity.start(context);
            }
        }
    }

    /**
     * Clones the inflater onto a ContextThemeWrapper with the drawer theme. Any Throwable from
     * that falls back to the given inflater, so the layout still inflates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mInflater = null;
        try {
            mInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(),
                    ExplorerPreference.getDrawerThemeResId(getActivity())));
        } catch (Throwable t) {
            mInflater = inflater;
            t.printStackTrace();
        }

        // Inflated with a null root, so the layout's own root layout params are not resolved
        // against the container.
        View view = mInflater.inflate(R.layout.fragment_overview_double, null);
        mMainList = (ListView) find(view, R.id.list_overview);
        mSecondaryList = (ListView) find(view, R.id.list_secondary);
        mStorageInfoList = (ListView) find(view, R.id.list_device_info);
        view.findViewById(R.id.btn_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_go_pro).setOnClickListener(this);

        if (ExplorerApplication.isAwesome(inflater.getContext())) {
            ((Button) view.findViewById(R.id.btn_go_pro)).setText(R.string.feedback);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mActivityDrawer != null) {
            mActivityDrawer.removeDrawerListner(this);
        }

    }

    /**
     * Puts the drawer back to its resting state: no highlighted main row, no secondary adapter,
     * gauges visible. The next open therefore starts from the main list.
     */
    @Override
    public void onDrawerClosed(View paramView) {
        mOverviewAdapter.selectedPos = -1;
        mOverviewAdapter.notifyDataSetChanged();
        mSecondaryList.setAdapter(null);
        mSecondaryList.setVisibility(View.GONE);
        mStorageInfoList.setVisibility(View.VISIBLE);
    }

    /**
     * Storage figures are re-read on every open, so the gauges reflect usage at that moment.
     */
    @Override
    public void onDrawerOpened(View paramView) {
        mDeviceAdapter.reload();
    }

    /**
     * Slide progress and state changes need no handling here.
     */
    @Override
    public void onDrawerSlide(View paramView, float paramFloat) {

    }

    @Override
    public void onDrawerStateChanged(int paramInt) {

    }

    /**
     * Lists one system-space row, then one row per usable volume. Auto-notify is off so that the
     * clear and adds in reload cause a single refresh at the end instead of one per change.
     */
    class DeviceInfoAdapter extends ArrayAdapter<Storage> {
        final SideDoubleMenuFragment fragment;

        @SuppressWarnings({
                "rawtypes", "unchecked"
        })
        public DeviceInfoAdapter(SideDoubleMenuFragment fragment, Context context) {
            super(context, 0, new ArrayList());
            this.fragment = fragment;
            setNotifyOnChange(false);
        }

        /**
         * Runs on the calling thread, usage reads included. Each volume is skipped if it is
         * invalid, if its path is the file separator, or if its usage read throws; every remaining
         * volume is named by its type.
         */
        final void reload() {
            clear();

            Context context = getContext();
            Storage systemStorage = new Storage();
            systemStorage.name = context.getString(R.string.system);
            // getView divides index 1 of stats by index 0, and the duplicate test below compares
            // just these two indexes.
            systemStorage.stats = StorageInfo.getSystemSpaceStat();
            add(systemStorage);

            ArrayList<StorageInfo> storages = StorageInfo.getStorages(getContext());
            boolean removeSystem = false;
            for (int i = 0; i < storages.size(); i++) {
                if (!storages.get(i).isValid()) {
                    continue;
                }
                if (storages.get(i).path.equals(File.separator)) {
                    continue;
                }
                long[] usage;
                try {
                    usage = StorageInfo.getUsageStat(storages.get(i).path);
                } catch (Exception e) {
                    // One failing volume is reported with its path and left out; the other volumes
                    // still load.
                    ErrorAnalytics.sendError("GET USAGE STORAGE - "+storages.get(i).path);
                    continue;
                }
                // name stays null for any type outside the three cases below.
                String name = null;
                switch (storages.get(i).type) {
                    case EXTERNAL:
                        name = context.getString(R.string.external_sdcard);
                        break;
                    case INTERNAL:
                        name = context.getString(R.string.internal_storage);
                        // If the internal volume reports the same two figures as system space,
                        // both are taken as one device and the system row is dropped after the
                        // loop. Example: system {1000, 400} and internal {1000, 400} leave only
                        // the internal storage row.
                        if(usage[0] == systemStorage.stats[0] && usage[1] == systemStorage.stats[1]) {
                            removeSystem = true;
                        }
                        break;
                    case ROOT:
                        name = context.getString(R.string.device);
                        break;
                }

                Storage storage = new Storage();
                storage.name = name;
                storage.stats = usage;
                add(storage);
            }
            if(removeSystem) {
                // Storage does not override equals, so this removes exactly the instance added at
                // the top.
                remove(systemStorage);
            }
            // The one refresh that the disabled auto-notify leaves for the end of the rebuild.
            notifyDataSetChanged();
        }

        /**
         * Rows keep a ViewHolder in their tag, so the child views are looked up only when a row is
         * first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = fragment.mInflater.inflate(R.layout.progress_storage_usage, null);
                holder = new ViewHolder(this);
                holder.progress = (CircularProgressBar) find(convertView, R.id.progress_usage);
                holder.name = (TextView) find(convertView, R.id.text_label);
                holder.usage = (TextView) find(convertView, R.id.text_usage);
                holder.usagePercent = (TextView) find(convertView, R.id.text_usage_percent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Storage data = getItem(position);
            Context context = getContext();

            // Example: stats {1000, 250} give 1 - 0.25 = 0.75, shown as 75.00% and coloured
            // orange, since red needs strictly more than 0.75. A zero at index 0 yields infinity
            // or NaN from the float division instead of an exception, and either falls through to
            // blue.
            float remainPercent = 1 - ((float) data.stats[1] / (float) data.stats[0]);

            holder.name.setText(data.name);
            holder.usage.setText(context.getString(R.string.template_storage_status,
                    Formatter.formatFileSize(context, data.stats[1]),
                    Formatter.formatFileSize(context, data.stats[0])));

            // String.format without a locale uses the default one, so the decimal separator can be
            // a comma.
            holder.usagePercent.setText(String.format("%.2f", remainPercent * 100) + "%");
            if (remainPercent > 0.75f) {
                holder.progress.setProgressColor(context.getResources().getColor(
                        R.color.red_holo_dark));
            } else if (remainPercent > 0.5f) {
                holder.progress.setProgressColor(context.getResources().getColor(
                        R.color.orange_holo_dark));
            } else {
                holder.progress
                        .setProgressColor(context.getResources().getColor(R.color.blue_holo));
            }

            holder.progress.setProgress(remainPercent);

            return convertView;
        }

        /**
         * Holds the four row views found once per inflated row.
         */
        class ViewHolder {
            CircularProgressBar progress;
            TextView name, usage, usagePercent;
            final DeviceInfoAdapter adapter;

            ViewHolder(DeviceInfoAdapter adapter) {
                this.adapter = adapter;
            }
        }
    }

    /**
     * Renders the root entries and handles clicks for both lists. selectedPos is the main row
     * whose children are showing, and -1 means none.
     */
    class OverviewAdapter extends ArrayAdapter<ExplorerEntry> implements OnItemClickListener {

        final SideDoubleMenuFragment fragment;
        int selectedPos = -1;
        /**
         * Read once from the theme of the given context. The selected colour comes from the
         * highlightBgColor attribute and tints both the text and the icon of the chosen row.
         */
        int normalTextColor = 0, selectedTextColor = 0;

        public OverviewAdapter(SideDoubleMenuFragment fragment, Context context,
                ArrayList<ExplorerEntry> list) {
            super(context, 0, list);
            this.fragment = fragment;
            normalTextColor = Themes.getThemeColor(context, android.R.attr.textColorPrimary);
            selectedTextColor = Themes.getThemeColor(context, R.attr.highlightBgColor);
        }

        /**
         * Loads children off the UI thread. On success it installs a new SimpleFileAdapter, routes
         * its clicks back here, slides the list in from the left and hides the gauges. Only then
         * does it mark the row selected, so a failed load keeps the earlier highlight. On failure,
         * onFail shows the exception message in an error toast.
         */
        private void loadSecondary(final ExplorerEntry entry, final int position) {
            final Context context = getContext();
            new SimpleTask<Void, ArrayList<ExplorerEntry>>(context) {
                @Override
                protected ArrayList<ExplorerEntry> doInBackground(Void... params) {
                    // Stays null when getChilds throws, and the task then returns null after
                    // calling fail.
                    ArrayList<ExplorerEntry> list = null;
                    try {
                        list = entry.getChilds(context);
                    } catch (IOException e) {
                        e.printStackTrace();
                        fail(e);
                    }

                    return list;
                }
            }.setCallback(new SimpleTaskCallback<ArrayList<ExplorerEntry>>() {
                @Override
                public void onFail(Throwable e) {
                    SuperToast.showError(context, e.getMessage());
                }

                @Override
                public void onSuccess(ArrayList<ExplorerEntry> t) {
                    SimpleFileAdapter adapter = new SimpleFileAdapter(fragment, context, t);
                    fragment.mSecondaryList.setAdapter(adapter);
                    fragment.mSecondaryList.setOnItemClickListener(OverviewAdapter.this);
                    fragment.mSecondaryList.setVisibility(View.VISIBLE);
                    ViewAnimator.show(context, fragment.mSecondaryList, DIRECTION.LEFT);

                    // Checked first so the fade-out runs once, on the first section opened since
                    // the drawer last closed.
                    if (fragment.mStorageInfoList.getVisibility() != View.GONE) {
                        fragment.mStorageInfoList.setVisibility(View.GONE);
                        ViewAnimator.animate(getContext(), fragment.mStorageInfoList,
                                R.anim.anim_fade_out, null);
                    }

                    selectedPos = position;
                    notifyDataSetChanged();
                }
            }).execute();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row layout may be a bare TextView or a LinearLayout holding one. Any other
            // shape, or a failed lookup, leaves textGroup null, and the row is returned as
            // inflated.
            if (convertView == null) {
                convertView = fragment.mInflater.inflate(R.layout.list_item_overview_group_item,
                        null);
            }

            ExplorerEntry entry = getItem(position);
            TextView textGroup = null;
            if (convertView instanceof TextView) {
                textGroup = (TextView) convertView;
            } else {
                try {
                    textGroup = (TextView) ((LinearLayout) convertView)
                            .findViewById(R.id.text_list_item_group);
                } catch (Throwable t) {

                }
            }

            if (textGroup != null) {
                textGroup.setTextColor(position == selectedPos ? selectedTextColor
                        : normalTextColor);

                textGroup.setText(toUppercase(entry.getName()));

                // SRC_IN keeps the icon's alpha shape and fills it with the row colour, so icon
                // and text always match.
                Drawable icon = fragment.getResources().getDrawable(entry.getIconResId());
                icon.setColorFilter(position == selectedPos ? selectedTextColor : normalTextColor,
                        PorterDuff.Mode.SRC_IN);
                textGroup.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }

            return convertView;
        }

        /**
         * Tells the two lists apart by identity. HomeWrapper and ApplicationWrapper rows open at
         * once, and other main rows load their children. Secondary rows are read through the
         * AdapterView, because that list's adapter is a SimpleFileAdapter, not this one.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterview, View view, int pos, long id) {
            if (adapterview == fragment.mMainList) {
                ExplorerEntry parent = getItem(pos);

                if ((parent instanceof HomeWrapper) || (parent instanceof ApplicationWrapper)) {
                    // dont load secondary list
                    fragment.showEntry(parent);
                } else {
                    loadSecondary(parent, pos);
                }
            } else if (adapterview == fragment.mSecondaryList) {
                ExplorerEntry entry = (ExplorerEntry) adapterview.getItemAtPosition(pos);
                fragment.showEntry(entry);
            }
        }
    }

    /**
     * Closes the drawer only when the entry is shown in the explorer itself: a directory, a
     * browsable entry, or a viewable one that needs no full view. Since && binds tighter than ||,
     * the full-view test applies to the viewer case alone. The entry is loaded in every case.
     */
    final void showEntry(ExplorerEntry entry) {
        if (entry.isDirectory() || entry.canBrowse(getActivity())
                || ViewerFactory.isViewable(getActivity(), entry)
                && !ViewerFactory.shouldOpenFullView(getActivity(), entry)) {
            if (mActivityDrawer != null) {
                mActivityDrawer.closeDrawer(Gravity.START);
            }
        }
        mExplorerRetainer.load(entry);
    }

    /**
     * Plain rows for the secondary list. The inflated root is cast to TextView, so this adapter
     * needs that layout's root to be a TextView, unlike OverviewAdapter. The text colour is set
     * only on a fresh inflate, since a reused view already has it.
     */
    class SimpleFileAdapter extends ArrayAdapter<ExplorerEntry> {
        final SideDoubleMenuFragment fragment;

        public SimpleFileAdapter(SideDoubleMenuFragment fragment, Context context,
                ArrayList<ExplorerEntry> list) {
            super(context, 0, list);
            this.fragment = fragment;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            if (convertView == null) {
                view = (TextView) fragment.mInflater.inflate(
                        R.layout.list_item_overview_group_item, null);
                view.setTextColor(0xFFEEEEEE);
            } else {
                view = (TextView) convertView;
            }

            view.setText(toUppercase(getItem(position).getName()));
            return view;
        }
    }

    /**
     * Null and empty both give an empty string. Locale.US keeps the result the same under every
     * default locale, Turkish casing rules included.
     */
    static String toUppercase(String string) {
        return TextUtils.isEmpty(string) ? "" : string.toUpperCase(Locale.US);
    }

    /**
     * One gauge row: its label and the usage figures from StorageInfo.
     */
    static class Storage {
        String name;
        long[] stats;
    }

    /**
     * Exists only to give the wrapped home entry a sidebar icon; onItemClick opens it directly
     * instead of listing its children.
     */
    static class HomeWrapper extends WrapperEntry {
        protected HomeWrapper(Context context) throws IOException {
            super(context, new HomeEntry(context));
        }

        @Override
        public int getIconResId() {
            return R.drawable.sidebar_home;
        }
    }

    /**
     * getChilds sorts the wrapped children with sorter 101 and then puts mEntry first. The
     * secondary list therefore starts with a row for the section itself, followed by its children
     * in sorter order.
     */
    static class LibraryWrapper extends WrapperEntry {
        protected LibraryWrapper(Context context) throws IOException {
            super(context, new LibraryDirectory(context));
        }

        @SuppressWarnings({
                "unchecked", "rawtypes"
        })
        @Override
        public ArrayList getChilds(Context context) throws IOException {
            ArrayList list = super.getChilds(context);
            // Sorting and add(0) both change the list that super.getChilds returned in place, so
            // that list must be modifiable.
            Collections.sort(list, FileSorter.getSorter(101, true, true));
            list.add(0, mEntry);
            return list;
        }

        @Override
        public int getIconResId() {
            return R.drawable.sidebar_library;
        }

    }

    /**
     * Same sort-then-prepend as LibraryWrapper, over a NetworkRootDirectory.
     */
    static class NetworkWrapper extends WrapperEntry {
        protected NetworkWrapper(Context context) throws IOException {
            super(context, new NetworkRootDirectory(context));
        }

        @SuppressWarnings({
                "unchecked", "rawtypes"
        })
        @Override
        public ArrayList getChilds(Context context) throws IOException {
            ArrayList list = super.getChilds(context);
            Collections.sort(list, FileSorter.getSorter(101, true, true));
            list.add(0, mEntry);
            return list;
        }

        @Override
        public int getIconResId() {
            return R.drawable.sidebar_network;
        }

    }

    /**
     * Same sort-then-prepend as LibraryWrapper, over a CloudRootEntry.
     */
    static class CloudWrapper extends WrapperEntry {
        protected CloudWrapper(Context context) throws IOException {
            super(context, new CloudRootEntry(context));
        }

        @SuppressWarnings({
                "unchecked", "rawtypes"
        })
        @Override
        public ArrayList getChilds(Context context) throws IOException {
            ArrayList list = super.getChilds(context);
            Collections.sort(list, FileSorter.getSorter(101, true, true));
            list.add(0, mEntry);
            return list;
        }

        @Override
        public int getIconResId() {
            return R.drawable.sidebar_cloud;
        }

    }

    /**
     * Same sort-then-prepend as LibraryWrapper, over a BookmarkRootEntry.
     */
    static class BookmarkkWrapper extends WrapperEntry {
        protected BookmarkkWrapper(Context context) throws IOException {
            super(context, new BookmarkRootEntry(context));
        }

        @SuppressWarnings({
                "unchecked", "rawtypes"
        })
        @Override
        public ArrayList getChilds(Context context) throws IOException {
            ArrayList list = super.getChilds(context);
            Collections.sort(list, FileSorter.getSorter(101, true, true));
            list.add(0, mEntry);
            return list;
        }

        @Override
        public int getIconResId() {
            return R.drawable.sidebar_bookmark;
        }

    }

    /**
     * Has no getChilds override; onItemClick opens it directly like HomeWrapper.
     */
    static class ApplicationWrapper extends WrapperEntry {
        protected ApplicationWrapper(Context context) throws IOException {
            super(context, new AppRootDirectory(context));
        }

        @Override
        public int getIconResId() {
            return R.drawable.sidebar_app;
        }

    }

    /**
     * A virtual section whose children are one StorageRootEntry per valid volume. Unlike the
     * wrappers, it adds no leading self row and does not sort.
     */
    static class DeviceEntry extends SpecialDirectoryEntry {
        protected DeviceEntry(Context context) {
            super(context);
        }

        @SuppressWarnings("unchecked")
        @Override
        public ArrayList<ExplorerEntry> getChilds(Context context) {
            ArrayList<StorageInfo> storages = StorageInfo.getStorages(context);
            ArrayList<ExplorerEntry> list = new ArrayList<ExplorerEntry>();
            // A volume is dropped if it is invalid, if its entry's getEntry is null, or if
            // building the entry throws any Exception; the loop continues with the next volume.
            for (StorageInfo info : storages) {
                try {
                    if (info.isValid()) {
                        StorageRootEntry entry = new StorageRootEntry(getContext(), info);
                        if (entry != null && entry.getEntry() != null) {
                            list.add(entry);
                        }
                    }
                } catch (Exception e) {

                }
            }
            return list;
        }

        @Override
        public String getName() {
            return getContext().getString(R.string.device);
        }

        @Override
        public String getPath() {
            // Fixed path that identifies this virtual entry; it does not point into the file
            // system.
            return "mivavan://devices";
        }

        @Override
        public int getIconResId() {
            return R.drawable.sidebar_device;
        }

    }

}
