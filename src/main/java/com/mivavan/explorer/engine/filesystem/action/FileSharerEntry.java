/*
 * Models two action entries that open console activities inside a separate file-server package,
 * one labelled from share_wifi and one from share_ftp. The abstract base fixes what they share:
 * the icon, the parent path and a ShareFileRootEntry as parent. Each subclass adds its own PATH,
 * label and excute. Running an entry first checks that the file-server package is installed and
 * shows a dialog asking for it instead of launching when it is absent.
 */
package com.mivavan.explorer.engine.filesystem.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.filesystem.special.ShareFileRootEntry;
import com.mivavan.explorer.utils.AppUtils;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.action.ActionEntry;

public abstract class FileSharerEntry extends ActionEntry {
	
	public FileSharerEntry(Context context) {
		super(context);
	}
	
	@Override
	public int getIconResId() {
		return R.drawable.mimetype_dir_share_wifi;
	}
	
	@Override
	public String getParentPath() {
		return "mivavan://sharer";
	}

	@Override
	public ExplorerEntry getParent() {
		// Builds a new root entry on every call rather than keeping one.
		return new ShareFileRootEntry(getContext());
	}

	public static class HttpFileSharerEntry extends FileSharerEntry {
		
		public static final String PATH = "mivavan://special/StartHttpShareEntry";

		public HttpFileSharerEntry(Context context) {
			super(context);
		}

		@Override
		public String getPath() {
			return PATH;
		}

		@Override
		public String getName() {
			return getContext().getString(R.string.share_wifi);
		}

		@Override
		public void excute(Context context) {
			if (AppUtils.existPackage(context, context.getString(R.string.file_server_pkg))) {
				Intent intent = new Intent();
				// The component is named explicitly in the other package; FLAG_ACTIVITY_NEW_TASK
				// lets the launch work from a non-Activity context such as the application
				// context.
				intent.setComponent(new ComponentName(context.getString(R.string.file_server_pkg),
						"com.mivavan.server.activity.ServerConsoleActivity"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				AppUtils.showLibraryRequireDialog(context, R.string.err_wifi_server_plugin_not_found,
						R.string.file_server_pkg);
			}
		}
	}

	public static class FtpFileSharerEntry extends FileSharerEntry {
		
		public static final String PATH = "mivavan://special/StartFtpShareEntry";
		
		/**
		 * Installed version codes below this, e.g. 1, get the incompatible-plugin dialog; 2 and
		 * above open the FTP console.
		 */
		public static final int MINIUM_SUPPORTED_VERSION = 2;

		public FtpFileSharerEntry(Context context) {
			super(context);
		}

		@Override
		public String getPath() {
			return PATH;
		}

		@Override
		public String getName() {
			return getContext().getString(R.string.share_ftp);
		}

		@Override
		public void excute(Context context) {
			if (AppUtils.existPackage(context, context.getString(R.string.file_server_pkg))) {
				// The version is checked only after the package is known to exist, so a missing
				// package gets the not-found message, not the incompatibility one.
				if(AppUtils.getAppVersionCode(context, R.string.file_server_pkg)< MINIUM_SUPPORTED_VERSION){
					AppUtils.showLibraryRequireDialog(context, R.string.err_plugin_incompatible,
							R.string.file_server_pkg);
				}else{
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(context.getString(R.string.file_server_pkg),
							"com.mivavan.server.activity.FtpConsoleActivity"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			} else {
				AppUtils.showLibraryRequireDialog(context, R.string.err_wifi_server_plugin_not_found,
						R.string.file_server_pkg);
			}
		}
	}

}
