/*
 * Decides by file extension whether a file needs a viewer plugin before it is opened, and reports
 * false when that plugin is not marked installed. checkFileTypeLibrary is the entry point: it
 * classifies the file, reads the installed flags from the shared ExplorerPreference and shows
 * LibraryRequiredDialog for a missing plugin. Plugin store pages are addressed by package name,
 * both in getMarketLink and in the plugin list dialog.
 */
package com.mivavan.filemanager.android.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Locale;

import com.mivavan.common.utils.Intents;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.android.ui.dialog.LibraryRequiredDialog;

public class ExternalLibaryManager {
	public enum EXTERNALLIBRARY {
		PDF, TIFF, UNKNOWN
	}

	private static ExternalLibaryManager instance;
	ExplorerPreference mPref;

	public static ExternalLibaryManager getInstance(Context context) {
		if (instance == null) {
			instance = new ExternalLibaryManager(context);
		}
		return instance;
	}

	/**
	 * Passes the application context, so the shared preference object keeps no reference to the
	 * caller's context.
	 */
	private ExternalLibaryManager(Context context) {
		mPref = ExplorerPreference.getInstance(context.getApplicationContext());
	}

	private boolean isNeedLibrary(ExplorerEntry file) {
		boolean needed;
		switch (getLirary(file)) {
		case PDF:
		case TIFF:
			needed = true;
			break;
		default:
			needed = false;
			break;
		}
		return needed;
	}

	private boolean isLibraryInstalled(ExplorerEntry file) {
		boolean installed;
		switch (getLirary(file)) {
		case PDF:
			installed = mPref.isPdfLibInstalled();
			break;
		case TIFF:
			installed = mPref.isTiffLibInstall();
			break;
		default:
			installed = false;
			break;
		}
		return installed;
	}

	public String getMarketLink(ExplorerEntry file) {
		String link;
		switch (getLirary(file)) {
		case PDF:
			link = "com.mivavan.explorer.pdfviewerplugin";
			break;
		case TIFF:
			link = "com.mivavan.explorer.tiffviewerplugin";
			break;
		default:
			link = "com.mivavan.explorerpro2";
			break;
		}
		return link;
	}

	/**
	 * Matches the lowercased extension exactly, so PDF and Tiff are recognised but tif falls to
	 * UNKNOWN.
	 */
	private EXTERNALLIBRARY getLirary(ExplorerEntry file) {
		String extension = file.getExtension().toLowerCase(Locale.ROOT);
		return extension.equals("pdf") ? EXTERNALLIBRARY.PDF : extension
				.equals("tiff") ? EXTERNALLIBRARY.TIFF : EXTERNALLIBRARY.UNKNOWN;
	}

	private boolean testLibrary(ExplorerEntry file) {
		boolean result;
		if (isLibraryInstalled(file)) {
			switch (getLirary(file)) {
			case PDF:
				result = true;
				break;
			default:
				result = true;
				break;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns true when no plugin is needed or the needed one is marked installed; otherwise it
	 * shows the dialog and returns false.
	 */
	public boolean checkFileTypeLibrary(Context context, ExplorerEntry file) {
		boolean ok = true;
		if (isNeedLibrary(file)) {
			if (isLibraryInstalled(file)) {
				if (!testLibrary(file)) {
					ok = false;
				}
			} else {
				LibraryRequiredDialog.showDialog(context, file);
				ok = false;
			}
		}
		return ok;
	}

	public static void showPluginListDialog(final Context context) {
		final String[] libs = { "PDF plugin", "TIFF plugin" };
		new AlertDialog.Builder(context).setItems(libs, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index follows the order of libs: 0 opens the PDF plugin page, 1 the TIFF one,
				// and other indexes do nothing.
				switch (which) {
				case 0:
					Intents.startMarketAppActivity(context,
							"com.mivavan.explorer.pdfviewerplugin");
					break;

				case 1:
					Intents.startMarketAppActivity(context,
							"com.mivavan.explorer.tiffviewerplugin");
					break;
				}
			}
		}).setTitle("Download plugin").create().show();
	}
}
