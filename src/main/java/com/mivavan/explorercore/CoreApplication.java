/*
 * Application subclass that records itself as the process-wide context and offers static helpers
 * built on the default shared preferences. When the class loads, a static initializer fills the
 * TYPES map from Const with one "remote/..." type string per protocol. getAppContext,
 * getAppDataDir and the preference override in getCacheDirPath depend on onCreate having run;
 * before that the stored context is null.
 */
package com.mivavan.explorercore;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.mivavan.explorercore.util.CacheUtils;
import com.mivavan.fileexplorer.core.R;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;

public class CoreApplication extends Application implements Const {

    static {
        TYPES.put(ProtocolType.SMB, "remote/com.mivavan.smb");
        TYPES.put(ProtocolType.FTP, "remote/com.mivavan.ftp");
        TYPES.put(ProtocolType.FTPS, "remote/com.mivavan.ftps");
        TYPES.put(ProtocolType.SFTP, "remote/com.mivavan.sftp");
        TYPES.put(ProtocolType.BOX, "remote/com.mivavan.box");
        TYPES.put(ProtocolType.DROPBOX, "remote/com.mivavan.dropbox");
        // Plain and secure HTTP map to the webdav and webdavs types.
        TYPES.put(ProtocolType.HTTP, "remote/com.mivavan.webdav");
        TYPES.put(ProtocolType.HTTPS, "remote/com.mivavan.webdavs");
        TYPES.put(ProtocolType.SKYDRIVE, "remote/com.mivavan.skydrive");
        TYPES.put(ProtocolType.GOOGLEDATA, "remote/com.mivavan.googledata");
    }

    private static Context context;

    /**
     * Returns false both for a null context and when the native-mode preference has never been
     * set.
     */
    public static boolean isNativeMode(Context c) {
        return c != null ? PreferenceManager.getDefaultSharedPreferences(c)
                .getBoolean(c.getString(R.string.pref_key_is_native_mode), false) : false;
    }

    public static String getCacheDirPath() {
        // The CacheUtils directory is only the default; a cache-folder preference, when present,
        // replaces it.
        String path = CacheUtils.getCacheDir(getAppContext()).getPath();
        if (CoreApplication.context != null)
            path = PreferenceManager.getDefaultSharedPreferences(CoreApplication.context)
                    .getString(CoreApplication.context.getString(R.string.pref_key_cache_folder),
                            path);

        File dir = new File(path);
        // Creates the directory and any missing parents before returning the path; the result of
        // mkdirs is not checked, so callers may still get a path that does not exist.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return path;
    }

    public static File getAppDataDir(String path) {
        // Context.getDir creates the private directory if it does not exist yet. This needs
        // onCreate to have stored the context.
        return CoreApplication.context.getDir(path, Context.MODE_PRIVATE);
    }

    public static Context getAppContext() {
        return CoreApplication.context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so static helpers only work once the platform has created the Application.
        CoreApplication.context = this;
    }
}
