/*
 * Maps each remote protocol to the plugin app that serves it: a display name and a package string
 * read from resources, and a minimum version code. Callers check presence with
 * isExtensionInstalled, then the version with isExtensionCompatible, and show one of the dialogs
 * when a check fails; getPkg supplies the package for both checks and for the dialogs. Several
 * protocols share a plugin: BOX and DROPBOX use the cloud package, FTP, FTPS and SFTP use the ftp
 * package, and HTTP and HTTPS use the webdav package. A separate group of methods handles file
 * viewers, where only the tif and tiff extensions are recognised.
 */
package com.mivavan.explorer.engine.extension;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.utils.AppUtils;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.profile.ProtocolType;

public class ExtensionManager {
	/**
	 * These are the minimum version codes an installed plugin must reach for isExtensionCompatible
	 * to pass. Raising one makes older installed plugins fail that check.
	 */
	public static final int CLOUD_VERSION = 1;
	public static final int SKYDRIVE_VERSION = 1;
	public static final int MEDIA_VERSION = 1;
	public static final int GOOGLECLOUD_VERSION = 1;
	public static final int FTP_VERSION = 11 ;
	public static final int SMB_VERSION = 7 ;
	public static final int WEBDAV_VERSION = 3 ;


    /**
     * Returns null for any protocol not listed in the switch.
     */
    public static String getName(Context context, ProtocolType protocolType) {
        String name = null;
        // Switching on a null protocolType throws NullPointerException.
        switch (protocolType) {
            case BOX:
            case DROPBOX:
                name = context.getString(R.string.cloud_service_name);
                break;
            case SKYDRIVE:
                name = context.getString(R.string.skydrive_service_name);
                break;
            case GOOGLEDATA:
                name = context.getString(R.string.gdrive_service_name);
                break;
            case FTP:
            case FTPS:
            case SFTP:
                name = context.getString(R.string.ftp_service_name);
                break;
            case SMB:
                name = context.getString(R.string.smb_service_name);
                break;
            case HTTP:
            case HTTPS:
                name = context.getString(R.string.webdav_service_name);
                break;
            case UPNP:
                name = context.getString(R.string.wm_service_name);
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Uses the same grouping as getName and returns null for unlisted protocols. That null is then
     * passed on to AppUtils by isExtensionInstalled and isExtensionCompatible.
     */
    public static String getPkg(Context context, ProtocolType protocolType) {
        String pkg = null;
        switch (protocolType) {
            case BOX:
            case DROPBOX:
                pkg = context.getString(R.string.cloud_service_pkg);
                break;
            case SKYDRIVE:
                pkg = context.getString(R.string.skydrive_service_pkg);
                break;
            case GOOGLEDATA:
                pkg = context.getString(R.string.googlecloud_service_pkg);
                break;
            case FTP:
            case FTPS:
            case SFTP:
                pkg = context.getString(R.string.ftp_service_pkg);
                break;
            case SMB:
                pkg = context.getString(R.string.smb_service_pkg);
                break;
            case HTTP:
            case HTTPS:
                pkg = context.getString(R.string.webdav_service_pkg);
                break;
            case UPNP:
                pkg = context.getString(R.string.wm_service_pkg);
                break;
            default:
                break;
        }
        return pkg;
    }

    /**
     * Returns 0 for unlisted protocols. UPNP reuses CLOUD_VERSION, so its minimum is 1.
     */
    public static int getVersion(ProtocolType protocolType) {
        int version = 0;
        switch (protocolType) {
            case BOX:
                version = CLOUD_VERSION;
                break;
            case DROPBOX:
                version = CLOUD_VERSION;
                break;
            case SKYDRIVE:
                version = SKYDRIVE_VERSION;
                break;
            case GOOGLEDATA:
                version = GOOGLECLOUD_VERSION;
                break;
            case FTP:
            case FTPS:
            case SFTP:
                version = FTP_VERSION;
                break;
            case SMB:
                version = SMB_VERSION;
                break;

            case HTTP:
            case HTTPS:
                version = WEBDAV_VERSION;
                break;
            case UPNP:
                version = CLOUD_VERSION;
                break;
            default:
                break;
        }
        return version;
    }

    public static boolean isExtensionInstalled(Context context, ProtocolType protocolType) {
        String pkg = getPkg(context, protocolType);
        return AppUtils.existPackage(context, pkg);
    }

	public static boolean isExtensionCompatible(Context txt, ProtocolType protocolType) {
		String pkg = getPkg(txt, protocolType);
		// An extension is compatible when its installed version code is at least the minimum. For
		// example, an ftp plugin at code 10 fails against FTP_VERSION 11, while code 11 passes.
		// When getVersion returns 0, any code of 0 or more passes.
		return AppUtils.getAppVersionCode(txt, pkg) >= getVersion(protocolType);
	}

    public static void showLibraryRequiredDialog(Context context, ProtocolType protocol) {
        // The message embeds the plugin's display name from getName, and the dialog is given the
        // plugin's package.
        AppUtils.showLibraryRequireDialog(context, context.getString(R.string.err_plugin_not_found_, getName(context, protocol)), getPkg(context, protocol));
    }


    public static void showLibraryUpdateRequiredDialog(Context context, ProtocolType protocol) {
        AppUtils.showLibraryRequireDialog(context, context.getString(R.string.err_plugin_incompatible), getPkg(context, protocol));
    }

    /**
     * The version thresholds for music support differ from the compatibility minimums; for
     * example, SMB needs 12 here against SMB_VERSION 7. Protocols not listed, including GOOGLEDATA
     * and UPNP, keep the default of true.
     */
    public static boolean musicSupport(Context context, ProtocolType protocolType) {
        boolean support = true;
        switch (protocolType) {
            case BOX:
            case DROPBOX:
                support = AppUtils.getAppVersionCode(context, R.string.cloud_service_pkg) >=4;
                break;
            case SKYDRIVE:
                support = AppUtils.getAppVersionCode(context, R.string.skydrive_service_pkg) >=1 ;
                break;
            case FTP:
            case FTPS:
            case SFTP:
                support = AppUtils.getAppVersionCode(context, R.string.ftp_service_pkg) >= 12;
                break;
            case SMB:
                support = AppUtils.getAppVersionCode(context, R.string.smb_service_pkg) >= 12;
                break;

            case HTTP:
            case HTTPS:
                support = AppUtils.getAppVersionCode(context, R.string.webdav_service_pkg) >= 4;
                break;
            default:
                break;
        }

        return support;
    }

	/**
	 * LAN scanning depends on the SMB plugin reaching version code 12, the same threshold
	 * musicSupport uses for SMB.
	 */
	public static boolean scanLANNetworkSupport(Context txt) {
		 return AppUtils.getAppVersionCode(txt, R.string.smb_service_pkg) >= 12;
	}


    public static boolean isViewerExtensionAvailable(Context txt, ExplorerEntry file) {
        // The extension is lower-cased before comparing, so "TIF" and "Tiff" also match.
        String extension = file.getExtension().toLowerCase();
        return extension.equals("tif") || extension.equals("tiff");
    }

    /**
     * Returns null for any extension other than tif or tiff.
     */
    public static String getViewerPkg(Context txt, ExplorerEntry file) {
        String extension = file.getExtension().toLowerCase();
        String pkg = null;
        if (extension.equals("tif") || extension.equals("tiff"))
            pkg = txt.getString(R.string.tiff_viewer_pkg);
        return pkg;
    }

    public static boolean isViewerExtensionInstalled(Context context, ExplorerEntry file) {
        boolean flag = false;
        String extension = file.getExtension().toLowerCase();
        if (extension.equals("tif") || extension.equals("tiff")) {
            // Installation is read from a stored preference, not from the package manager as
            // isExtensionInstalled does.
            flag = ExplorerPreference.getInstance(context).isTiffLibInstall();
        }

        return flag;
    }

    public static void showLibraryRequiredDialog(Context context, ExplorerEntry file) {
        // This overload handles viewer files and passes the viewer package, which is null for
        // non-tiff files.
        AppUtils.showViewerExtensionDialog(context, getViewerPkg(context, file));
    }
}
