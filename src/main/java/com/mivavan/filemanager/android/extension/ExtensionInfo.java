/*
 * Describes one extension app for display. Its name and package strings are resolved when it is
 * built, and the package manager is asked whether the app is installed and older than the required
 * version. That state then picks a label and a button background.
 */
package com.mivavan.filemanager.android.extension;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.mivavan.common.R;

public class ExtensionInfo
{
	private String appName;
	private String packageName;
	private int iconResId;
	private int version;

	private boolean isInstalled = false;
	private boolean isUpdated = false;

	public ExtensionInfo(int appNameId, int packageNameId, int iconResId, int version, Context context)
	{
		this.appName = context.getString(appNameId);
		this.packageName = context.getString(packageNameId);
		this.iconResId = iconResId;
		this.version = version;
		loadInfo(context);
	}

	public void loadInfo(Context context)
	{
		try
		{
			// Any lookup failure, such as the package not being present, leaves the entry marked
			// not installed.
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			isInstalled = true;

			// A lower installed versionCode sets isUpdated, e.g. installed 2 against required 4.
			// Calling loadInfo again never clears the flag.
			if (info.versionCode < version)
			{
				isUpdated = true;
			}
		}
		catch (Exception e)
		{
			isInstalled = false;
		}
	}

	public boolean isInstalled()
	{
		return isInstalled;
	}

	public boolean isUpdated()
	{
		return isUpdated;
	}

	public String getName()
	{
		return appName;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public int getIconId()
	{
		return iconResId;
	}

	public String getPriceStr()
	{
		// The updated state is checked first, so it wins over installed; the background colours
		// below follow the same order.
		return isUpdated ? "Updated" : isInstalled ? "Installed" : "Free";
	}

	public void formatPriceText(TextView mViewPrice)
	{
		if (isUpdated)
		{
			mViewPrice.setBackgroundResource(R.drawable.btn_red);
		}
		else if (isInstalled)
		{
			mViewPrice.setBackgroundResource(R.drawable.btn_gray);
		}
		else
		{
			mViewPrice.setBackgroundResource(R.drawable.btn_green);
		}
	}

}
