package com.mivavan.explorer.engine.filesystem.special;

import android.content.Context;
import android.content.Intent;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.StorageInfo;
import com.mivavan.explorer.core.util.NameValuePair.StringNameValuePair;
import com.mivavan.explorer.core.util.PropertiesProvider;
import com.mivavan.explorer.engine.filesystem.special.library.LibraryDirectory;
import com.mivavan.explorer.ui.activity.MonsterActivity;
import com.mivavan.explorer.utils.AppUtils;
import com.mivavan.explorer.utils.Intents;
import com.mivavan.explorer.utils.SuperToast;

import java.util.ArrayList;

public class ExplorerRootEntry extends SpecialDirectoryEntry {
    /**
     * Built once per singleton, and the same instances are returned on every listing.
     */
    private ArrayList<ExplorerEntry> mDefaultChilds;

    private ExplorerRootEntry(Context context) {
        super(context);
        // Insertion order here is the display order after the storages, because shouldPerformSort
        // returns false.
        mDefaultChilds = new ArrayList<ExplorerEntry>();

        // Create special directories and add to list.
        NetworkRootDirectory networkRootDirectory = new NetworkRootDirectory(context);
        mDefaultChilds.add(networkRootDirectory);

        CloudRootEntry cloudRootEntry = new CloudRootEntry(context);
        mDefaultChilds.add(cloudRootEntry);

        BookmarkRootEntry bookmark = new BookmarkRootEntry(context);
        mDefaultChilds.add(bookmark);

        TemporaryDirectory temporary = new TemporaryDirectory(context);
        mDefaultChilds.add(temporary);

        LibraryDirectory libraries = new LibraryDirectory(context);
        mDefaultChilds.add(libraries);

        AppEntry.AppRootDirectory appRootDirectory = new AppEntry.AppRootDirectory(context);
        mDefaultChilds.add(appRootDirectory);
    }

    private static ExplorerRootEntry instance;

    public static ExplorerRootEntry getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so the singleton does not keep the caller's
            // context. Whichever context arrives on the first call is the one kept.
            instance = new ExplorerRootEntry(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds(Context context) {
        ArrayList<ExplorerEntry> childs = new ArrayList<ExplorerEntry>();
        // Storages are queried afresh on each call, so added or removed volumes show up on the
        // next listing.
        ArrayList<StorageInfo> storages = StorageInfo.getStorages(context);

        for (StorageInfo storage : storages) {
            try {
                // A storage is listed only when it reports itself valid and its root resolves to
                // an entry.
                if (storage.isValid()) {
                    StorageRootEntry root = new StorageRootEntry(getContext(), storage);
                    if (root != null && root.getEntry() != null) {
                        childs.add(root);
                    }
                }
            } catch (Exception e) {
            }
        }

        // Fixed directories always come after every storage root.
        for (ExplorerEntry e : mDefaultChilds) {
            childs.add(e);
        }
        return childs;
    }

    public String getPath() {
        return "mivavan://explorer";
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.explorer);
    }

    @Override
    public PropertiesProvider getPropertiesProvider(Context context) {
        // A new provider object is created per call, so its tap counter starts at zero each time
        // the sheet is opened.
        return new PropertiesProvider(this) {

            // Counts taps on the developer row for this provider instance only.
            int count = 0;

            @Override
            public void loadProperties() {
                String app = context.getString(R.string.mivavan_explorer);
                String version = AppUtils.getAppVersionCode(context.getPackageName(), context);
                String developer = context.getString(R.string.mivavan);
                String website = context.getString(R.string.website_url);
                String twitter = context.getString(R.string.twitter_name);
                String facebook = context.getString(R.string.facebook_name);
                String email = context.getString(R.string.feedback_email);

                // Add order fixes the row positions: 0 application, 1 version, 2 developer, 3
                // website, 4 twitter, 5 facebook, 6 email. The switches below depend on these
                // indices.
                mProperties.add(new StringNameValuePair(context.getString(R.string.application), app));
                mProperties.add(new StringNameValuePair(context.getString(R.string.version), version));
                mProperties.add(new StringNameValuePair(context.getString(R.string.developer), developer));
                mProperties.add(new StringNameValuePair(context.getString(R.string.website), website));
                mProperties.add(new StringNameValuePair(context.getString(R.string.twitter), "@" + twitter));
                mProperties.add(new StringNameValuePair(context.getString(R.string.facebook), facebook));
                mProperties.add(new StringNameValuePair(context.getString(R.string.email), email));
            }

            @Override
            public boolean interactiveAble(int position) {
                // Only the four link rows, positions 3 to 6, are reported as interactive.
                switch (position) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean performProperties(Context context, int position) {
                switch (position) {
                    // Taps one through seven raise count to 1..7, toast the number and return
                    // true. The eighth tap sees count 7, starts MonsterActivity and exits through
                    // the break.
                    case 2: {
                        if (count >= 7) {
                            Intent intent = new Intent(context, MonsterActivity.class);
                            context.startActivity(intent);
                        } else {
                            count++;
                            SuperToast.showMessage(context, String.valueOf(count));
                            return true;
                        }
                    }
                    break;
                    case 3:
                        Intents.openUrl(context, context.getString(R.string.website_url));
                        break;
                    case 4:
                        Intents.openUrl(context, context.getString(R.string.twitter_url));
                        break;
                    case 5:
                        Intents.openUrl(context, context.getString(R.string.facebook_url));
                        break;
                    case 6:
                        Intents.startEmailIntent(context, context.getString(R.string.feedback_email), "", "");
                        break;
                    default:
                        return false;
                }
                // Every handled branch except the counting step ends here with false.
                return false;
            }

        };
    }

    @Override
    public boolean shouldPerformSort() {
        // Disables sorting so storages stay ahead of the fixed directories.
        return false;
    }

    @Override
    public ArrayList getActions(Context context) {
        ArrayList<ACTION> actions = super.getActions(context);
        // Appended after the base actions: ADD_BOOKMARK, SET_STARTUP, CREATE_SHORTCUT, PROPERTIES.
        actions.add(ACTION.PROPERTIES);
        return actions;
    }

    @Override
    public ExplorerEntry getQuickParent(Context context) {
        // The root has no quick parent; getParent from the base class also returns null.
        return null;
    }
}
