/*
 * The top-level explorer folder, kept as one process-wide instance. Its fixed list of child
 * folders is built once in the constructor, and every getChilds call returns that same list in the
 * same order, because sorting is turned off. It also adds an About action and supplies property
 * rows with the app name, its version and contact details. A purchase row is added only when ads
 * are on.
 */
package com.mivavan.filemanager.android.engine.filesystem.special;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.NameValuePair;
import com.mivavan.explorercore.util.menu.ActionInfo;
import com.mivavan.filemanager.R;

import java.io.IOException;
import java.util.ArrayList;

import org.dalritro.ad.AdUtil;

public class ExplorerRootEntry extends SpecialDirectoryEntry {
    public static final String PATH = "mivavan://explorer";

    private ArrayList<ExplorerEntry> mChilds = new ArrayList<ExplorerEntry>();
    /**
     * Shared by every caller of getInstance, and it keeps the context passed on the first call.
     */
    private static ExplorerRootEntry instance;

    public static ExplorerRootEntry getInstance(Context context) {
        // Created on the first call; later calls return the same object and ignore their context
        // argument.
        if (instance == null)
            instance = new ExplorerRootEntry(context);
        return instance;
    }

    private ExplorerRootEntry(Context context) {
        super(context);

        // The order of these adds is the display order, because shouldPerformSort returns false.
        mChilds.add(new SDCardEntry(context));
        mChilds.add(new LocalRootEntry(context));
        mChilds.add(new NetworkRootDirectory(context));
        mChilds.add(new BookmarkRootEntry(context));
        mChilds.add(new TemporaryDirectory(context));
        mChilds.add(new LibraryRootEntry(context));
        mChilds.add(new ShareFileRootEntry(context));

    }

    @Override
    public ArrayList<ExplorerEntry> getChilds() throws IOException {
        // The internal list itself is returned, not a copy, so a caller that changes it changes
        // the root for the rest of the process.
        return mChilds;
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.explorer);
    }

    @Override
    public String getPath() {
        return PATH;
    }

    @Override
    public boolean shouldPerformSort() {
        return false;
    }

    @Override
    public ArrayList<NameValuePair.StringNameValuePair> getProperties(Context context) {
        ArrayList<NameValuePair.StringNameValuePair> properties = new ArrayList<NameValuePair.StringNameValuePair>();
        properties.add(new NameValuePair.StringNameValuePair("Application", context.getString(R.string.app_name)));
        // A failed package lookup drops only the Version row; the rows after it are still added.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            properties.add(new NameValuePair.StringNameValuePair("Version", info.versionName));
        } catch (Exception e){
            //ignore
        }

        properties.add(new NameValuePair.StringNameValuePair("Developer", "Sample Studio"));
        properties.add(new NameValuePair.StringNameValuePair("Website", "http://sample-studio.example"));
        properties.add(new NameValuePair.StringNameValuePair("Email", "support@sample-studio.example"));

        // The purchase row appears only when the ad utility reports that ads are present.
        if (AdUtil.hasAd()) {
            properties.add(new NameValuePair.StringNameValuePair("Buy pro", "Android Market"));
        }

        return properties;
    }

    @Override
    public ActionSet getActions(Context context) {
        ActionSet actions = super.getActions(context);
        // Appended after the superclass actions, so About comes last in the menu.
        actions.add(new ActionInfo("About", context.getResources().getDrawable(R.drawable.ico_properties), R.id.action_properties));
        return actions;
    }

}
