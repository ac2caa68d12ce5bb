/*
 * Builds and shows a dialog with device info text and one usage row per storage volume. showDialog
 * walks StorageInfo.getStorages, skips invalid entries and the filesystem root, labels each volume
 * by its type and adds a row made by genUsaging. A separate system row is appended at the end
 * unless an internal volume matched the system partition's figures.
 */
package com.mivavan.explorer.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.local.StorageInfo;
import com.mivavan.explorer.utils.AppUtils;
import com.mivavan.explorer.utils.ResourceHelper;
import com.mivavan.explorer.utils.StorageUsageDrawable;

import java.io.File;
import java.util.ArrayList;

public class StorageUsageDialog {
	/**
	 * spaceStat needs at least three elements: elements 1 and 0 fill the template text in that
	 * order, and elements 0 and 2 go to StorageUsageDrawable as the row background.
	 */
	private static View genUsaging(Context context, String name, long[] spaceStat) {
		final LayoutInflater inflater = ResourceHelper.getInflater(context);
		
		final View usagingView = inflater.inflate(R.layout.text_storage_usage, null);
		final TextView textLabel = (TextView) usagingView.findViewById(R.id.text_label);
		final TextView textUsage = (TextView) usagingView.findViewById(R.id.text_usage);
		
		textLabel.setText(name);
		textUsage.setText(context.getString(R.string.template_storage_status, 
				Formatter.formatFileSize(context, spaceStat[1]), 
				Formatter.formatFileSize(context, spaceStat[0])));
		usagingView.setBackgroundDrawable(new StorageUsageDrawable(spaceStat[0], spaceStat[2]));
		
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final int dimensionPixelSize = context.getResources().getDimensionPixelSize(R.dimen.one_dp);
		// A 10 dp top margin separates stacked rows; at 3 px per dp that is 30 px.
		lp.setMargins(0, 10 * dimensionPixelSize, 0, 0);
		
		usagingView.setLayoutParams(lp);
		
		return usagingView;
	}
	
	public static void showDialog(final Context context) {
		
		final LayoutInflater inflater = ResourceHelper.getInflater(context);
		final View contentView = inflater.inflate(R.layout.dialog_storage_usage, null);
		TextView textDeviceInfo = (TextView)contentView.findViewById(R.id.text_device_info);
		final ViewGroup rootLayout = (ViewGroup) contentView.findViewById(R.id.layout_storage_usaging_root);
		
		textDeviceInfo.setText(AppUtils.getDeviceInfo());
		
		final ArrayList<StorageInfo> storagesInfo = StorageInfo.getStorages(context);
		final long[] systemSpaceStat = StorageInfo.getSystemSpaceStat();
		// Set when internal storage reports the same space as the system partition
		boolean linkedWithInternalStorage = false;
		for(int i=0; i<storagesInfo.size(); ++i) {
			// Volumes whose path is exactly the separator, which is the filesystem root, get no
			// row.
			if(!storagesInfo.get(i).isValid() || storagesInfo.get(i).path.equals(File.separator)) {
				continue;
			}
			
			final long[] spaceStat = StorageInfo.getUsageStat(storagesInfo.get(i).path);
			String labelStorage = null;
			// A type outside these three cases leaves the label null.
			switch(storagesInfo.get(i).type) {
			case EXTERNAL:
				labelStorage = context.getString(R.string.external_sdcard);
				break;
			case INTERNAL:
				labelStorage = context.getString(R.string.internal_storage);
				// Only elements 0 and 1 are compared; once any INTERNAL volume matches, the flag
				// stays set for the rest of the loop.
				if(spaceStat[0] == systemSpaceStat[0] && spaceStat[1] == systemSpaceStat[1]) {
					linkedWithInternalStorage = true;
				}
				break;
			case ROOT:
				labelStorage = context.getString(R.string.device);
				break;
			}
			rootLayout.addView(genUsaging(context, labelStorage, spaceStat));
		}
		
		if(!linkedWithInternalStorage) {
			rootLayout.addView(genUsaging(context, context.getString(R.string.system), systemSpaceStat));
		}
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(contentView);
		builder.setTitle(R.string.device_info);
		// OK has no listener, so tapping it only dismisses the dialog.
		builder.setPositiveButton(android.R.string.ok, null);
		
		builder.show();
	}

}
