/*
 * Shows a grid of add-on apps and sends each tap either to the installed package's system detail
 * screen or to its market listing. onCreate builds one ExtensionInfo per slot from four parallel
 * arrays in loadApps, hands the list to ExtensionAdapter and makes the activity the grid's click
 * listener. The adapter recycles row views through a ViewHoler kept in each view's tag, and asks
 * every ExtensionInfo for its icon, name and price text.
 */
package com.mivavan.filemanager.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.common.R;
import com.mivavan.common.utils.Intents;
import com.mivavan.filemanager.android.extension.ExtensionInfo;
import com.mivavan.filemanager.utils.AppUtils;

import java.util.ArrayList;

public class ExtensionActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * nameIds, pkgIds, iconIds and version are parallel arrays: index i of each describes the same
     * extension. loadApps loops over pkgIds.length, so a shorter companion array would throw
     * ArrayIndexOutOfBoundsException and a longer one would be silently ignored past that length.
     */
    int[] nameIds = {R.string.smb_service_name, R.string.ftp_service_name,
            R.string.pdf_viewer_name, R.string.tiff_viewer_name,
            R.string.file_server_name};

    int[] pkgIds = {R.string.smb_service_pkg, R.string.ftp_service_pkg,
            R.string.pdf_viewer_pkg, R.string.tiff_viewer_pkg,
            R.string.file_server_pkg};

    int[] iconIds = {R.drawable.mimetype_dir_smb, R.drawable.mimetype_dir_ftp,
            R.drawable.mimetype_pdf, R.drawable.mimetype_image,
            R.drawable.mimetype_dir_share_wifi};

    /**
     * These values are passed unchanged to ExtensionInfo together with the entries at the same
     * index, for example 4 goes with the first name, package and icon.
     */
    int[] version = {4, 3, 0, 0, 0};

    private GridView mAllAppGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place when the window and content
        // view are created.
        setTheme(android.R.style.Theme_Light_NoTitleBar);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_extension);

        mAllAppGrid = (GridView) findViewById(R.id.grid_extension);
        mAllAppGrid.setOnItemClickListener(this);
        // The list is built once here, so installed state is whatever ExtensionInfo worked out at
        // creation time.
        mAllAppGrid.setAdapter(new ExtensionAdapter(this, loadApps()));
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
        // Items are the ExtensionInfo objects created in loadApps, so the cast always holds.
        ExtensionInfo info = (ExtensionInfo) adapter.getItemAtPosition(pos);
        // Only an installed entry whose isUpdated() is false opens the detail screen; a missing
        // package, or an installed one with isUpdated() true, goes to the market page for that
        // package name.
        if (info.isInstalled() && !info.isUpdated()) {
            AppUtils.showPackageDetail(this, info.getPackageName());
        } else {
            Intents.startMarketAppActivity(this, info.getPackageName());
        }
    }

    private ArrayList<ExtensionInfo> loadApps() {
        ArrayList<ExtensionInfo> infos = new ArrayList<ExtensionInfo>();

        for (int i = 0; i < pkgIds.length; i++) {
            ExtensionInfo info = new ExtensionInfo(nameIds[i], pkgIds[i],
                    iconIds[i],
                    version[i], this);

            infos.add(info);
        }

        return infos;
    }

    private static class ExtensionAdapter extends ArrayAdapter<ExtensionInfo> {
        public ExtensionAdapter(Context context,
                                ArrayList<ExtensionInfo> apps) {
            // Resource id 0 is passed because getView inflates its own row layout and never falls
            // back to ArrayAdapter's default view.
            super(context, 0, apps);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHoler viewHoler;
            // A new row is inflated once and its three child views are cached in a ViewHoler
            // stored as the tag; a recycled row reuses that tag, so findViewById runs only once
            // per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.list_item_explorer_extension, null);
                viewHoler = new ViewHoler();
                viewHoler.icon = (ImageView) convertView
                        .findViewById(R.id.image_app_icon);
                viewHoler.name = (TextView) convertView
                        .findViewById(R.id.text_app_name);
                viewHoler.price = (TextView) convertView
                        .findViewById(R.id.text_app_price);
                convertView.setTag(viewHoler);
            } else {
                viewHoler = (ViewHoler) convertView.getTag();
            }

            ExtensionInfo info = getItem(position);

            viewHoler.icon.setImageResource(info.getIconId());
            viewHoler.name.setText(info.getName());
            viewHoler.price.setText(info.getPriceStr());
            // After the plain price string is set, the ExtensionInfo receives the TextView itself
            // so it can apply any further formatting to it.
            info.formatPriceText(viewHoler.price);

            return convertView;
        }
    }

    /**
     * Holds the child views of one row; each instance lives in its row view's tag.
     */
    private static class ViewHoler {
        ImageView icon;
        TextView name;
        TextView price;
    }
}
