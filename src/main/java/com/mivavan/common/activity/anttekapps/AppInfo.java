/*
 * Holds one catalog app and whether its package is installed on the device, and turns that state
 * into the label and button background shown for its price. The constructor resolves the icon name
 * to a drawable id and reads install state from the PackageManager right away. Calling loadInfo
 * again refreshes that state.
 */
package com.mivavan.common.activity.anttekapps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.mivavan.common.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AppInfo {
    
    private String appName;
    private String packageName;
    
    private int currentVersion;
    private int downloadCount;
    private int iconResId;
    
    private float price;
    
    private boolean isInstalled = false;
    private boolean isUpdateAvailable = false;
    
    private ArrayList<Integer> mCategories;

    private static DecimalFormat download_formater = new DecimalFormat("###,###,###");
    
    public AppInfo(String name, String packageName, int version, float price, String iconResName, int downloadCount, ArrayList<Integer> categories, Context context) {
        this.appName = name;
        this.packageName = packageName;
        this.currentVersion = version;
        this.price = price;
        this.downloadCount = downloadCount;
        
        // getIdentifier returns 0 when this app's package has no drawable by that name.
        this.iconResId = context.getResources().getIdentifier(iconResName, "drawable", context.getPackageName());
        
        this.mCategories = categories;
        
        loadInfo(context);
    }
    
    public void loadInfo(Context context) {
        try {
            // getPackageInfo throws when the package is not installed. Any exception counts as not
            // installed and leaves isUpdateAvailable as it was.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            isInstalled = true;
            // An installed versionCode of 3 against a catalog version of 5 marks an update.
            if (info.versionCode < currentVersion) {
                isUpdateAvailable = true;
            } else {
                isUpdateAvailable = false;
            }
        } catch (Exception e) {
            isInstalled = false;
        }
    }
    
    public String getName() {
        return appName;
    }
    
    public String getPackageName() {
        return packageName;
    }
    
    public int getIconId() {
        return iconResId;
    }
    
    public float getPrice() {
        return price;
    }
    
    /**
     * Install state wins over price. A price of 1.5 on an app that is not installed gives "1.50"
     * followed by the euro sign, with the decimal mark of the default locale.
     */
    public String getPriceStr() {
        String priceTxt;
        if (isInstalled) {
            if (isUpdateAvailable) {
                priceTxt = "Update";
            } else {
                priceTxt = "Installed";
            }
        } else {
            if (price == 0) {
                priceTxt = "Free";
            } else {
                priceTxt = String.format("%.2f\u20ac", price);
            }
        }
        return priceTxt;
    }
    
    public void formatPriceText(TextView view) {
        if (isInstalled) {
            if (isUpdateAvailable) {
                view.setBackgroundResource(R.drawable.btn_red);
            } else {
                view.setBackgroundResource(R.drawable.btn_gray);
            }
        } else {
            if (price == 0) {
                view.setBackgroundResource(R.drawable.btn_green);
            } else {
                view.setBackgroundResource(R.drawable.btn_green);

            }
        }
    }
    
    public ArrayList<Integer> getCategories() {
        return mCategories;
    }
    
    public String getDownloadCount() {
        // A count of 1234567 gives "Downloads: 1,234,567+", with the grouping mark following the
        // default locale.
        return "Downloads: " + download_formater.format(downloadCount) + "+";
    }

}
