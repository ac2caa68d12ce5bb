/*
 * Sets up the application process when Android creates it: installs a crash handler, registers one
 * file-system factory per storage kind or protocol with MasterFactory, installs a process-wide URL
 * stream handler factory, sets the icon map, starts document scanning and app preloading, and
 * rechecks licensing. Licensing is read through the static isAwesome, which combines the in-app
 * purchase state with a stored status for a separate key app. That status is first set from a
 * signature check and then confirmed or overturned by a broadcast callback. onLowMemory empties
 * the thumbnail and browse caches. The nested IconMapImpl picks a drawable for each entry, and
 * ExceptionHandler shows crashes in ExceptionActivity before ending the process.
 */
package com.mivavan.explorer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.vending.billing.BillingHelper;
import com.mivavan.explorer.core.CoreApplication;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.IconMap;
import com.mivavan.explorer.core.fs.cloud.box.BoxFactory;
import com.mivavan.explorer.core.fs.cloud.dropbox.DropboxFactory;
import com.mivavan.explorer.core.fs.cloud.googledrive.GoogleDriveFactory;
import com.mivavan.explorer.core.fs.cloud.skydrive.SkyDriveFactory;
import com.mivavan.explorer.core.fs.factory.MasterFactory;
import com.mivavan.explorer.core.fs.local.LocalFactory;
import com.mivavan.explorer.core.fs.local.StorageInfo;
import com.mivavan.explorer.core.fs.remote.dav.YandexFactory;
import com.mivavan.explorer.core.fs.remote.ftp.FtpFactory;
import com.mivavan.explorer.core.fs.remote.ftp.FtpsFactory;
import com.mivavan.explorer.core.fs.remote.sftp.SFtpFactory;
import com.mivavan.explorer.core.fs.remote.smb.SmbFactory;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.engine.ExplorerCache.BrowseCache;
import com.mivavan.explorer.engine.ExplorerCache.ThumbCache;
import com.mivavan.explorer.engine.filesystem.special.AppEntry;
import com.mivavan.explorer.engine.filesystem.special.SpecialEntryFactory;
import com.mivavan.explorer.engine.service.FileScannerService;
import com.mivavan.explorer.ui.activity.ExceptionActivity;
import com.mivavan.explorer.ui.widget.BookmarkWidget;
import com.mivavan.explorer.utils.LicenseUtil;

import jcifs.smb.Handler;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ExplorerApplication extends CoreApplication {

    /**
     * Evaluated once at class load; true on Honeycomb and later.
     */
    public static final boolean ANDROID_INDEXED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /**
     * Receiver returned by LicenseUtil.register; the callbacks below read this field to unregister
     * themselves after the first answer.
     */
    BroadcastReceiver mLicenseStatusReceiver;

    /**
     * Records the key app's status in two stages: an immediate signature comparison, then an
     * asynchronous answer from the key app over a broadcast.
     */
    private void checkKeyAppLicense() {

        // checkSignatures gives a negative result when the key package is not installed or is
        // signed with a different certificate, so either case is stored as no licence and no
        // request is sent.
        if (getPackageManager().checkSignatures(getPackageName(), getString(R.string.key_package)) < 0) {
            LicenseUtil.setLicenseStatus(this, R.string.license_status_key, LicenseUtil.LICENSE_STATUS_NO);
        } else {
            // Stored as valid straight away so isAwesome holds before the reply arrives; the
            // callbacks may later overwrite it.
            LicenseUtil.setLicenseStatus(this, R.string.license_status_key, LicenseUtil.LICENSE_STATUS_VALID);

            mLicenseStatusReceiver = LicenseUtil.register(this, new LicenseUtil.LicenseStatusCallBack() {

                @Override
                public void onLicenseAccepted() {
                    Analytics.sendAnalytics(getApplicationContext(), "USAGE", "Restored old Prokey app");
                    LicenseUtil.setLicenseStatus(getApplicationContext(), R.string.license_status_key, LicenseUtil.LICENSE_STATUS_VALID);
                    try {
                        // unregisterReceiver throws if the receiver is already gone, so a second
                        // or late callback is swallowed here instead of crashing.
                        unregisterReceiver(mLicenseStatusReceiver);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLicenseRejected() {
                    // A rejection overwrites the provisional valid status set above.
                    LicenseUtil.setLicenseStatus(getApplicationContext(), R.string.license_status_key, LicenseUtil.LICENSE_STATUS_NO);
                    try {
                        unregisterReceiver(mLicenseStatusReceiver);
                    } catch (Exception e) {
                    }
                }
            });

            // Sent only after the receiver is registered, so the reply has a listener when it
            // arrives.
            LicenseUtil.sendLicenseCheckingRequest(this);
        }
    }

    /**
     * Asks BillingHelper to recheck the purchase under the same product id that isAwesome reads;
     * the outcome lands in BillingHelper's state, not in a return value.
     */
    public static void checkLicense(Context context) {
        // check purchase or restore purchase
        BillingHelper.recheckPurchase(context, "fe_full_feature");
    }

    public static boolean isAwesome(Context context) {
        // Both parts must hold: below Jelly Bean the result is false whatever the licence. From
        // Jelly Bean on, either the purchase or a valid key-app status is enough, e.g. no purchase
        // but a stored VALID status gives true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && (BillingHelper.isAwesome(context, "fe_full_feature") || LicenseUtil
                .getLastLicenseStatus(context, R.string.license_status_key) == LicenseUtil.LICENSE_STATUS_VALID);
    }

    /**
     * Without the purchase or the key app's licence, the app runs as the trial.
     */
    public static boolean isInvalidLicense(Context context) {
        return !isAwesome(context);
    }

    private void registerMimeType() {
        // Replaces the shared IconMap instance with the extension- and type-based table below.
        IconMap.setInstnace(new IconMapImpl());
    }

    private void registryPrototype() {
        // Protocol names that java.net.URL must accept as valid schemes, though no connection is
        // ever opened through them.
        final List<String> useDummyStreamHandlers = Arrays.asList(
                ProtocolType.SMB.toString(), ProtocolType.FTP.toString(),
                ProtocolType.SFTP.toString(), ProtocolType.FTPS.toString(),
                ProtocolType.MIVAVAN.toString(), ProtocolType.BOX.toString(),
                ProtocolType.DROPBOX.toString(), ProtocolType.GOOGLEDATA.toString(),
                ProtocolType.SKYDRIVE.toString());


        // Consulted by URL the first time each protocol is used; returning null leaves the JDK's
        // own handlers, such as http and file, in charge.
        URLStreamHandlerFactory factory = new URLStreamHandlerFactory() {

            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {

                // SMB urls get a real handler that carries the credentials
                if (protocol.equals(ProtocolType.SMB.toString())) {
                    return new Handler() {

                        @Override
                        public URLConnection openConnection(URL url) {
                            // User info has the form [domain;]user[:password]; for example
                            // CORP;bob:secret gives domain CORP, user bob, password secret, while
                            // bob alone gives an empty domain and an empty password.
                            String userInfoString = url.getUserInfo();
                            SmbFile conn;
                            if (TextUtils.isEmpty(userInfoString)) {
                                // No user info means an anonymous NTLM login.
                                conn = new SmbFile(url, NtlmPasswordAuthentication.ANONYMOUS);
                            } else {
                                String domain = "";
                                // Check to see if it includes a domain
                                int domainIndex = userInfoString.indexOf(';');
                                if (domainIndex != -1) {
                                    // The domain part is taken verbatim, while user and password
                                    // below go through MiscUtils.decodeURL.
                                    domain = userInfoString.substring(0, domainIndex);
                                    userInfoString = userInfoString
                                            .substring(domainIndex + 1);
                                }
                                // Check to see if it includes a password
                                String username, password;
                                int userlen = userInfoString.indexOf(':');
                                // No colon: the whole remainder is the user name and the password
                                // is empty.
                                if (userlen == -1) {
                                    username = MiscUtils.decodeURL(userInfoString);
                                    password = "";
                                } else {
                                    username = MiscUtils.decodeURL(userInfoString.substring(0, userlen));
                                    // Split at the first colon only, so a password may itself
                                    // contain colons.
                                    password = MiscUtils.decodeURL(userInfoString.substring(userlen + 1));
                                }
                                conn = new SmbFile(url, new NtlmPasswordAuthentication(domain, username,
                                        password));
                            }
                            // SmbFile is itself a URLConnection, so it is returned directly.
                            return conn;
                        }
                    };
                }

                // other known protocols only need to be parseable as URLs
                if (useDummyStreamHandlers.contains(protocol)) {
                    return new java.net.URLStreamHandler() {

                        @Override
                        protected java.net.URLConnection openConnection(java.net.URL url1) {
                            // Callers get null from openConnection on these URLs, so they must not
                            // rely on it for I/O.
                            return null;
                        }
                    };
                }

                // unknown protocol, return null to fall back to the default handler
                return null;
            }
        };
        // On a host that creates several Applications in one process (or one per sandbox), the
        // factory is already set by the first; the later ones keep it.
        try {
            // The factory can be set only once per JVM, and it must be in place before any smb:,
            // ftp: or similar URL is built, or the URL constructor fails with
            // MalformedURLException for an unknown protocol.
            URL.setURLStreamHandlerFactory(factory);
        } catch (Error alreadySet) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Probes the storage volumes up front; the returned value is not kept here.
        StorageInfo.getStorages(this);

        // Installed before the rest of startup so a crash in any later step, on any thread without
        // its own handler, reaches ExceptionActivity and ends the process.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this, true));

        // Init factories
        MasterFactory factory = MasterFactory.getInstance();
        // One factory per storage kind or protocol; each must be registered before MasterFactory
        // is asked to resolve an entry of that kind.
        factory.registerFactory(new LocalFactory());
        factory.registerFactory(new SpecialEntryFactory());

        factory.registerFactory(new SmbFactory());
        factory.registerFactory(new DropboxFactory());
        factory.registerFactory(new BoxFactory());
        factory.registerFactory(new SkyDriveFactory());
        factory.registerFactory(new GoogleDriveFactory());

        factory.registerFactory(new FtpFactory());
        factory.registerFactory(new FtpsFactory());
        factory.registerFactory(new SFtpFactory());
        factory.registerFactory(new YandexFactory());

        // register URL stream handlers
        registryPrototype();

        // register file type icons
        registerMimeType();

        // scan for documents
        FileScannerService.startScanForAllDocument(this);

        // preload all applications
        AppEntry.loadApp(this);

        // check widget support
        BookmarkWidget.checkSupport(this);

        // recheck purchase
        checkLicense(this);

        // Runs after the purchase recheck; it writes only the key-app status, which isAwesome
        // combines with the purchase.
        checkKeyAppLicense();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops cached thumbnails and listings so their memory can be reclaimed; System.gc below
        // is only a request to collect.
        ThumbCache.getInstance(this).clear();
        BrowseCache.getInstance(this).clear();
        System.gc();
    }

    /**
     * Crash handler that reports the throwable in ExceptionActivity and, when shouldKill is set,
     * ends the process.
     */
    public static class ExceptionHandler implements Thread.UncaughtExceptionHandler {

        Context mContext = null;
        boolean shouldKill = false;

        public ExceptionHandler(Context context, boolean kill) {
            mContext = context;
            shouldKill = kill;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            ex.printStackTrace();

            try {
                // If starting the activity throws, the catch below only logs it and the process is
                // not killed here.
                ExceptionActivity.startActivity(mContext, ex);

                if (shouldKill) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    // Reached only if killProcess has not already ended the process; exit code 10.
                    // Under the Robolectric host the process is the test run, which goes on.
                    if (!"robolectric".equals(Build.FINGERPRINT))
                        System.exit(10);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves an entry's drawable from two raw maps: type2Icons keyed by FILETYPE and ext2Icons
     * keyed by lower-case extension or by MIME string; values are Integer resource ids.
     */
    static class IconMapImpl extends IconMap {

        protected HashMap ext2Icons;
        protected HashMap type2Icons;

        protected IconMapImpl() {
            ext2Icons = new HashMap();
            type2Icons = new HashMap();

            type2Icons.put(FILETYPE.APK, R.drawable.mimetype_apk);
            type2Icons.put(FILETYPE.SOUND, R.drawable.mimetype_audio);
            type2Icons.put(FILETYPE.IMAGE, R.drawable.mimetype_image);
            type2Icons.put(FILETYPE.VIDEO, R.drawable.mimetype_video);
            type2Icons.put(FILETYPE.TEXT, R.drawable.mimetype_txt);
            type2Icons.put(FILETYPE.EBOOK, R.drawable.mimetype_ebook);
            type2Icons.put(FILETYPE.CODE, R.drawable.mimetype_source);
            // CODE and WEB share one icon.
            type2Icons.put(FILETYPE.WEB, R.drawable.mimetype_source);

            ext2Icons.put("7z", R.drawable.mimetype_7zip);
            ext2Icons.put("ai", R.drawable.mimetype_ai);
            ext2Icons.put("bat", R.drawable.mimetype_bat);
            ext2Icons.put("dat", R.drawable.mimetype_db);
            ext2Icons.put("db", R.drawable.mimetype_db);

            ext2Icons.put("doc", R.drawable.mimetype_doc);
            ext2Icons.put("docx", R.drawable.mimetype_doc);

            ext2Icons.put("exe", R.drawable.mimetype_bat);
            ext2Icons.put("flv", R.drawable.mimetype_video);
            ext2Icons.put("gz", R.drawable.mimetype_compressed);
            ext2Icons.put("iso", R.drawable.mimetype_compressed);
            ext2Icons.put("jar", R.drawable.mimetype_jar);
            ext2Icons.put("lib", R.drawable.mimetype_bat);
            ext2Icons.put("lrc", R.drawable.mimetype_txt);
            ext2Icons.put("mdb", R.drawable.mimetype_db);
            ext2Icons.put("pdf", R.drawable.mimetype_pdf);

            ext2Icons.put("pps", R.drawable.mimetype_pptx);
            ext2Icons.put("ppt", R.drawable.mimetype_pptx);
            ext2Icons.put("pptx", R.drawable.mimetype_pptx);
            ext2Icons.put("psd", R.drawable.mimetype_psd);
            ext2Icons.put("rar", R.drawable.mimetype_rar);
            ext2Icons.put("rtf", R.drawable.mimetype_txt);
            ext2Icons.put("so", R.drawable.mimetype_bat);
            ext2Icons.put("swf", R.drawable.mimetype_video);
            ext2Icons.put("tar", R.drawable.mimetype_compressed);

            ext2Icons.put("xls", R.drawable.mimetype_xls);
            ext2Icons.put("xlsx", R.drawable.mimetype_xls);

            ext2Icons.put("zip", R.drawable.mimetype_zip);
            ext2Icons.put("rc", R.drawable.mimetype_bat);
            ext2Icons.put("gz", R.drawable.mimetype_zip);
            ext2Icons.put("one", R.drawable.mimetype_one);
            ext2Icons.put("ogg", R.drawable.mimetype_audio);

            ext2Icons.put("gdoc", R.drawable.mimetype_gdoc);
            ext2Icons.put("gsheet", R.drawable.mimetype_gsheet);
            ext2Icons.put("gdraw", R.drawable.mimetype_gdraw);
            ext2Icons.put("gslides", R.drawable.mimetype_gslides);
            ext2Icons.put("gpdf", R.drawable.mimetype_pdf);

            // Full MIME strings share ext2Icons with extensions; getIcon looks them up through
            // getMIMEStr only when neither type nor extension matched, which covers entries that
            // have no extension.
            ext2Icons.put("application/vnd.google-apps.document", R.drawable.mimetype_gdoc);
            ext2Icons.put("application/vnd.google-apps.spreadsheet",
                    R.drawable.mimetype_gsheet);
            ext2Icons.put("application/vnd.google-apps.drawing", R.drawable.mimetype_gdraw);
            ext2Icons.put("application/vnd.google-apps.presentation",
                    R.drawable.mimetype_gslides);
            ext2Icons.put("application/vnd.google-apps.form", R.drawable.mimetype_gform);
        }

        @Override
        public int getIcon(ExplorerEntry e) {
            // Order of precedence: link, directory, image extension, file type, extension, MIME
            // string, then this default.
            int icon = R.drawable.mimetype_non_prefined;
            if (e.isLink()) {
                icon = R.drawable.mimetype_link;
            } else if (e.isDirectory()) {
                icon = R.drawable.mimetype_dir;
            } else {
                // special icons for a picture
                switch (e.getType()) {
                    // For images the extension wins over the generic image icon, e.g. a psd file
                    // typed IMAGE gets mimetype_psd; with no match, control falls out of the
                    // switch to the type lookup.
                    case IMAGE: {
                        Integer resId = (Integer) ext2Icons.get(e.getExtension()
                                .toLowerCase(Locale.US));
                        if (resId != null)
                            return resId;
                    }
                }
                Integer resId;
                // For other types the type icon wins, e.g. an ogg file typed SOUND gets
                // mimetype_audio from type2Icons; the extension map is used only when the type has
                // no entry.
                resId = (Integer) type2Icons.get(e.getType());
                if (resId == null) {
                    resId = (Integer) ext2Icons.get(e.getExtension().toLowerCase(
                            Locale.US));
                    if (resId == null) {
                        resId = (Integer) ext2Icons.get(e.getMIMEStr());
                    }
                }
                if (resId != null) {
                    icon = resId;
                }
            }
            return icon;
        }
    }
}
