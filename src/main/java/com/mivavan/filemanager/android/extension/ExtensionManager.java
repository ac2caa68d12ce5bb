/*
 * Maps each remote protocol to the plugin app that serves it and to the lowest version code that
 * plugin must have. All three switches group the protocols the same way: the FTP variants share
 * one plugin, as do the two cloud services. The install and compatibility checks resolve the
 * package name first. The dialog helper picks the matching package and message resources.
 */
package com.mivavan.filemanager.android.extension;

import android.content.Context;

import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.utils.AppUtils;
import com.mivavan.remote.profile.ProtocolType;

public class ExtensionManager {
	/**
	 * These minimums are compared against the installed plugin's versionCode in
	 * isExtensionCompatible.
	 */
	public static final int SMB_VERSION = 4;
	public static final int FTP_VERSION = 3;
	public static final int CLOUD_VERSION = 1;
	public static final int WEBDAV_VERSION = 1;
	public static final int MEDIA_VERSION = 1;

	public static String getPkg(Context context, ProtocolType protocol) {
		switch (protocol) {
			case SMB:
				return context.getString(R.string.smb_service_pkg);

			case FTP:
			case FTPS:
			case SFTP:
				return context.getString(R.string.ftp_service_pkg);

			case HTTP:
				return context.getString(R.string.webdav_service_pkg);

			case DROPBOX:
			case BOX:
				return context.getString(R.string.cloud_service_pkg);

			case UPNP:
				return context.getString(R.string.wm_service_pkg);

			default:
				// Protocols with no plugin get a null package here and a required version of 0
				// below.
				return null;
		}
	}

	public static int getVersion(ProtocolType protocol) {
		switch (protocol) {
			case SMB:
				return SMB_VERSION;

			case FTP:
			case FTPS:
			case SFTP:
				return FTP_VERSION;

			case HTTP:
				return WEBDAV_VERSION;

			case DROPBOX:
			case BOX:
				return CLOUD_VERSION;

			case UPNP:
				return MEDIA_VERSION;

			default:
				return 0;
		}
	}

	public static boolean isExtensionInstalled(Context context, ProtocolType protocol) {
		return MiscUtils.existPackage(context, getPkg(context, protocol));
	}

	public static boolean isExtensionCompatible(Context context, ProtocolType protocol) {
		int compatibleVersion = getVersion(protocol);
		int installVersion = AppUtils.getAppVersionCode(context, getPkg(context, protocol));
		// Example: SMB with installed code 3 is below SMB_VERSION 4, so it is reported as not
		// compatible.
		return (installVersion >= compatibleVersion);
	}

	public static void showLibraryRequiredDialog(Context context, ProtocolType protocol) {
		
		int pkgResId;
		int msgResId;
		
		switch (protocol) {
			case SMB:
				pkgResId = R.string.smb_service_pkg;
				msgResId = R.string.smb_plugin_not_found;
				break;

			case FTP:
			case FTPS:
			case SFTP:
				pkgResId = R.string.ftp_service_pkg;
				msgResId = R.string.ftp_plugin_not_found;
				break;

			case HTTP:
				pkgResId = R.string.webdav_service_pkg;
				msgResId = R.string.webdav_plugin_not_found;
				break;

			case DROPBOX:
			case BOX:
				pkgResId = R.string.cloud_service_pkg;
				msgResId = R.string.cloud_plugin_not_found;
				break;
				
			case UPNP:
				pkgResId = R.string.wm_service_pkg;
				msgResId = R.string.cloud_plugin_not_found;
				break;

			default:
				// No dialog is shown for a protocol that has no plugin.
				return;
		}
		
		AppUtils.showLibraryRequireDialog(context, msgResId, pkgResId);
		
	}
	
	
}
