/*
 * Shows a usage bar and a line of text for each of system storage, memory and the SD card, plus
 * device info text, all read once while the dialog is built. Each stat comes from FileUtils as a
 * long array read by index. Index 0 is the total, shown after "free of", and index 1 is the free
 * amount, shown first. Index 2 is passed with the total to StorageUsageDrawable, which paints the
 * row's background.
 */
package com.mivavan.filemanager.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.format.Formatter;
import android.view.Window;
import android.widget.TextView;

import com.mivavan.filemanager.R;
import com.mivavan.filemanager.utils.AppUtils;
import com.mivavan.filemanager.utils.FileUtils;
import com.mivavan.filemanager.utils.StorageUsageDrawable;

public class StorageUsageDialog extends Dialog  {

	private TextView mSystemUsage,mMemoryUsage, mSDCardUsage, mDeviceInfo;
	
	/**
	 * The constructor is private, so this is the way to open the dialog, and its figures are not
	 * refreshed while it stays open.
	 */
	public static void showDialog(Context context) {
		new StorageUsageDialog(context).show();
	}
	
	private StorageUsageDialog(final Context context) {
		super(context);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_storage_usage);
		// Lets a tap outside the dialog close it, since the layout is given no close button here.
		setCanceledOnTouchOutside(true);
		
		mSystemUsage = (TextView)findViewById(R.id.text_app_memory);
		mMemoryUsage = (TextView)findViewById(R.id.text_ram_memory);
		mSDCardUsage = (TextView)findViewById(R.id.text_sdcard_memory);
		mDeviceInfo = (TextView)findViewById(R.id.text_device_info);
		
		// Each array must hold at least three values, because indexes 0 to 2 are read below.
		long[] systemSpaceStat = FileUtils.getSystemSpaceStat();
		long [] memorySpaceStat = FileUtils.getMemoryStat(getContext());
		long [] sdcardSpaceStat = FileUtils.getSDCardStat();
		
		mSystemUsage.setBackgroundDrawable(new StorageUsageDrawable(systemSpaceStat[0], systemSpaceStat[2]));
		// Formatter.formatFileSize turns each byte count into a readable size string for the
		// context's locale.
		mSystemUsage.setText("System: " + Formatter.formatFileSize(getContext(), systemSpaceStat[1]) + " free of " + Formatter.formatFileSize(getContext(), systemSpaceStat[0]));
		
		
		mMemoryUsage.setBackgroundDrawable(new StorageUsageDrawable(memorySpaceStat[0], memorySpaceStat[2]));
		mMemoryUsage.setText("Memory: " + Formatter.formatFileSize(getContext(), memorySpaceStat[1]) + " free of " + Formatter.formatFileSize(getContext(), memorySpaceStat[0]));
		
		mSDCardUsage.setBackgroundDrawable(new StorageUsageDrawable(sdcardSpaceStat[0], sdcardSpaceStat[2]));
		mSDCardUsage.setText("SDCard: " + Formatter.formatFileSize(getContext(), sdcardSpaceStat[1]) + " free of " + Formatter.formatFileSize(getContext(), sdcardSpaceStat[0]));
		
		mDeviceInfo.setText(AppUtils.getDeviceInfo());
	}
	

	
}
