package com.mivavan.explorer.engine.filesystem.special;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.fs.ExplorerEntry;

import java.util.ArrayList;

public class AppEntry$AppRootDirectory extends SpecialDirectoryEntry {


    public AppEntry$AppRootDirectory(Context context) {
        super(context);
    }

    @Override
    public ArrayList getChilds(Context context) {
        ArrayList<ExplorerEntry> childs = new ArrayList<ExplorerEntry>();
        // After the prefix is stripped, each path is package, "?name=", label. Example: for
        // "com.example.app?name=Maps", index is 15, so pkg is "com.example.app" and substring(21)
        // gives "Maps".
        ArrayList<String> paths = DbHelper.getInstance(context).getAllDocuments(911);

        PackageManager pm = context.getPackageManager();
        for (String pathh : paths) {
            // strip the "mivavan://" scheme prefix
            String path = pathh.substring(ProtocolType.MIVAVAN.toString().length() + 3);
            // A path without "?name=" gives index -1, so substring throws. The catch then skips
            // that row instead of failing the whole listing.
            try {

                int index = path.indexOf("?name=");
                String pkg = path.substring(0, index);
                String name = path.substring(index + 6);

                AppEntry entry = new AppEntry(context, pkg, name);
                try {
                    // Uninstalled packages stay listed with version "UNKNOWN". AppEntry.excute
                    // removes such a row when it is opened.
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
