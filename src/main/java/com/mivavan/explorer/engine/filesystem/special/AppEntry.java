/*
 * Exposes installed applications as file-like entries and keeps a list of them in the database.
 * loadApp runs a one-time background scan, guarded by the APPS_SCANNED_EX preference, that clears
 * the stored app records and inserts the package and label of each installed application.
 * AppRootDirectory later reads those stored paths back, splits them into package and label, and
 * adds the installed version name. Executing an entry first checks that the package is still
 * installed, dropping its record if not, then shows an action menu whose choice goes to the
 * ActionExcutorFragment. Icons are loaded at the launcher's large-icon density.
 */
package com.mivavan.explorer.engine.filesystem.special;

import com.mivavan.explorer.core.util.asynctask.BaseTask;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.LogicEntry;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.PrefUtils;
import com.mivavan.explorer.core.util.asynctask.BaseTask.SimpleTask;
import com.mivavan.explorer.ui.activity.ExplorerMainActivity;
import com.mivavan.explorer.ui.dialog.ExplorerDialogUtil;
import com.mivavan.explorer.ui.fragment.ActionExcutorFragment;
import com.mivavan.explorer.utils.SuperToast;

import java.util.ArrayList;
import java.util.List;

/**
 * An installed application shown as a file-like entry. Package and label are fixed at
 * construction. mVersion is set only by AppEntry.AppRootDirectory, so other instances report null
 * secondary info.
 */
public class AppEntry extends LogicEntry {

    /**
     * Cached launcher icon density. The value -1 means it has not been queried yet, so the
     * ActivityManager is asked once per process and the result is reused.
     */
    private static int ICON_DPI = -1;
    String mName;
    String mPackage;
    String mVersion;

    public AppEntry(Context context, ApplicationInfo info, PackageManager manager) {
        // The label is resolved through the PackageManager once, here, and kept as a plain string.
        this(context, info.packageName, info.loadLabel(manager).toString());
    }

    public AppEntry(Context context, String pacakge, String name) {
        super(context);
        mPackage = pacakge;
        mName = name;
    }

    @SuppressLint("NewApi")
    public static Drawable getFullResIcon(Context context, String pkg) throws NameNotFoundException {
        Drawable iconDrawable = null;
        if (Build.VERSION.SDK_INT >= 15) {
            if (ICON_DPI == -1) {
                ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
                ICON_DPI = am.getLauncherLargeIconDensity();
            }

            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            Resources resources = null;
            try {
                resources = context.getPackageManager().getResourcesForApplication(pkg);
            } catch (NameNotFoundException e) {
            }
            if (resources != null) {
                int iconId = info.icon;
                if (iconId != 0) {
                    iconDrawable = resources.getDrawableForDensity(iconId, ICON_DPI);
                }

            }
        } else {
            iconDrawable = context.getPackageManager().getApplicationIcon(pkg);
        }
        return iconDrawable;
    }

    public static boolean isAppScanned(Context context) {
        return PrefUtils.getBooleanPreference(context, "APPS_SCANNED_EX", false);
    }

    /**
     * Returns at once if the scan flag is already set; otherwise the scan runs on an executor, off
     * the calling thread.
     */
    public static void loadApp(final Context context) {
        if (isAppScanned(context))
            return;

        new BaseTask.SimpleTask<Void, Void>(context) {

            @Override
            protected Void doInBackground(Void... params) {
                final DbHelper helper = DbHelper.getInstance(context);
                // Existing app records are cleared first, so apps removed since the last scan do
                // not remain.
                helper.clearAppDocument();
                PackageManager pm = context.getPackageManager();
                List<ApplicationInfo> apps = pm.getInstalledApplications(0);
                for (ApplicationInfo info : apps) {
                    AppEntry entry = new AppEntry(context, info, pm);
                    helper.insertApp(entry.mPackage, entry.mName, false);
                }
                // The flag is set only after every app has been inserted, so a scan that throws
                // midway runs again on the next call.
                setAppScanned(context, true);
                return null;
            }
        }.executeOnExecutor();
    }

    /**
     * Passing false makes the next loadApp call scan again.
     */
    public static void setAppScanned(Context context, boolean scanned) {
        PrefUtils.setBooleanPreference(context, "APPS_SCANNED_EX", scanned);
    }

    @Override
    public void excute(Context context) {
        // Probes the package. If it has been uninstalled, its stored record is removed and an
        // error is shown instead of the menu.
        try {
            context.getPackageManager().getApplicationInfo(mPackage, 0);
        } catch (NameNotFoundException e) {
            DbHelper.getInstance(context).removeApp(mPackage);
            SuperToast.showError(context, R.string.err_application_not_found);
            return;
        }
        // Only an ExplorerMainActivity supplies the fragment that runs the chosen action, so any
        // other context gets no menu.
        if (context instanceof ExplorerMainActivity) {
            final ActionExcutorFragment fragment;
            fragment = (ActionExcutorFragment) ((ExplorerMainActivity) context)
                    .getSupportFragmentManager()
                    .findFragmentByTag("ActionExcutorFragment");

            ExplorerDialogUtil.showMenu(context, getName(), getActions(context),
                    new Consumable<ACTION>() {

                        @Override
                        public boolean consume(ACTION cmd) {
                            fragment.doAction(cmd, AppEntry.this);
                            return true;
                        }
                    });
        }
    }

    @Override
    public ArrayList getActions(Context context) {
        ArrayList<ACTION> actions = new ArrayList<ACTION>();
        actions.add(ACTION.BROWSE_DATA);
        actions.add(ACTION.UNINSTALL);
        actions.add(ACTION.COPY_APP_DATA);
        actions.add(ACTION.COPY_APK);
        actions.add(ACTION.VIEW_INFO);
        return actions;

    }

    /**
     * Returns the installed APK location, or null if the package is no longer installed.
     */
    public String getApkPath(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            ApplicationInfo info = manager.getApplicationInfo(
                    mPackage, PackageManager.GET_META_DATA);

            return info.sourceDir;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ArrayList getChilds(Context context) {
        return null;
    }

    /**
     * Same lookup as getApkPath, but returns the app's data directory; null when the package is
     * not installed.
     */
    public String getDataDirPath(Context context) {
        PackageManager pk = context.getPackageManager();
        try {
            ApplicationInfo info = pk.getApplicationInfo(
                    mPackage, PackageManager.GET_META_DATA);

            return info.dataDir;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_apk;
    }

    @Override
    public String getName() {
        return mName;
    }

    public String getPackage() {
        return mPackage;
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        return new AppEntry.AppRootDirectory(context);
    }

    @Override
    public String getParentPath() {
        return "mivavan://apps";
    }

    /**
     * Example: package com.example.app labelled Maps gives the scheme followed by
     * "com.example.app?name=Maps". AppEntry.AppRootDirectory splits stored paths at the first
     * "?name=".
     */
    @Override
    public String getPath() {
        return MiscUtils.getStringBuilder().append(ProtocolType.MIVAVAN.getScheme())
                .append(mPackage).append("?name=").append(mName).toString();

    }

    @Override
    public String getPermission() {
        return mPackage;
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.MIVAVAN;
    }

    @Override
    public ArrayList getQuickActions(Context context) {
        ArrayList actions = new ArrayList<ACTION>();
        actions.add(ACTION.BROWSE_DATA);
        actions.add(ACTION.VIEW_INFO);
        actions.add(ACTION.UNINSTALL);
        return actions;
    }

    @Override
    public String getSecondaryInfo(Context context) {

        return mVersion;
    }

    @Override
    public ExplorerEntry getSrcLink(Context context) {
        return null;
    }

    @Override
    public Bitmap getThumb(Context context) {
        try {
            Drawable d = getFullResIcon(context, mPackage);
            if (d instanceof BitmapDrawable) {
                return ((BitmapDrawable) d).getBitmap();
            }

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public FILETYPE getType() {
        return FILETYPE.APK;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public boolean isThumbable() {
        return true;
    }

    public static class AppRootDirectory extends SpecialDirectoryEntry {


        public AppRootDirectory(Context context) {
            super(context);
        }

        @Override
        public ArrayList getChilds(Context context) {
            ArrayList<ExplorerEntry> childs = new ArrayList<ExplorerEntry>();
            ArrayList<String> paths = DbHelper.getInstance(context).getAllDocuments(911);

            PackageManager pm = context.getPackageManager();
            for (String pathh : paths) {
                // strip the "mivavan://" scheme prefix
                String path = pathh.substring(ProtocolType.MIVAVAN.toString().length() + 3);
                try {

                    int index = path.indexOf("?name=");
                    String pkg = path.substring(0, index);
                    // index + 6 skips the six characters of "?name=".
                    String name = path.substring(index + 6);

                    AppEntry entry = new AppEntry(context, pkg, name);
                    try {
                        entry.mVersion = pm.getPackageInfo(pkg, 0).versionName;
                    } catch (NameNotFoundException e) {
                        entry.mVersion = "UNKNOWN";
                    }
                    childs.add(entry);

                } catch (Throwable e) {
                    continue;
                }
            }
            return childs;
        }

        @Override
        public int getIconResId() {
            return R.drawable.mimetype_dir_app;
        }

        @Override
        public String getName() {
            return getContext().getString(R.string.application);
        }

        @Override
        public ExplorerEntry getParent(Context context) {
            return ExplorerRootEntry.getInstance(context);
        }

        @Override
        public String getPath() {
            return "mivavan://apps";
        }

        @Override
        public boolean shouldShowLoading() {
            return true;
        }
    }
}
