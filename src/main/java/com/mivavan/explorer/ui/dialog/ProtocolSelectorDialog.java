/*
 * Shows an AlertDialog listing either cloud services or remote server protocols. Each public entry
 * point builds a fixed list and passes it to showDialog. showDialog gives that same list to the
 * adapter and to the click listener, so a tapped row maps back to its ProtocolType.
 */
package com.mivavan.explorer.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.util.Consumable;

import java.util.Arrays;
import java.util.List;

public class ProtocolSelectorDialog {
	
	public static void showCloudSelectorDialog(final Context context, final Consumable listener) {
		final List<ProtocolType> protocols = Arrays.asList(ProtocolType.DROPBOX, ProtocolType.SKYDRIVE, 
				ProtocolType.BOX, ProtocolType.GOOGLEDATA, ProtocolType.YANDEX);
		
		showDialog(context, protocols, listener);
	}
	
	
	private static void showDialog(final Context context, final List protocols, final Consumable listener) {
		// No buttons are set, because AlertDialog dismisses itself after a list item is tapped.
		new AlertDialog.Builder(context).setAdapter(new ProtocolAdapter(context, protocols), new ProtocolClickListener(listener, protocols)).show();
	}


	public static void showRemoteServerSelectorDialog(final Context context, final Consumable listener) {
		final List<ProtocolType> protocols = Arrays.asList(ProtocolType.SMB, ProtocolType.FTP, ProtocolType.FTPS,
				ProtocolType.SFTP);
		
		showDialog(context, protocols, listener);
	}
}
