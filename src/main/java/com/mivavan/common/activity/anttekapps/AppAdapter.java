/*
 * Feeds a list or grid with apps from an AppSource a page at a time. mApps holds the apps that
 * have arrived. While it is shorter than the source's count, one extra loading row sits at the
 * end, and drawing that row calls performLoad from the current size. The source's callback appends
 * the page and calls notifyDataSetChanged, which redraws the view and, if apps are still missing,
 * the loading row again. isLoading keeps redraws from starting a second load, and isError ends
 * paging after a failure.
 */
package com.mivavan.common.activity.anttekapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.common.R;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends BaseAdapter {
    
    /**
     * The end of each request is posStart plus this, clamped to the source's count.
     */
    public static final int NUM_APP_PER_LOAD = 10;
    
    /**
     * View type ids must stay within 0 to getViewTypeCount() - 1, because the recycler uses them
     * as indexes.
     */
    public static final int ITEM_APP = 0;
    public static final int ITEM_LOADING = 1;
    
    private Context mContext;
    private AppSource mAppSource;
    
    /**
     * performLoad sets this and either callback clears it, so the loading row, which may be drawn
     * many times, starts one request at a time.
     */
    private boolean isLoading;
    private ArrayList<AppInfo> mApps = new ArrayList<AppInfo>();
    
    private boolean isError = false;
    
    public AppAdapter(Context context, AppSource source) {
        mContext = context;
        mAppSource = source;
    }
    
    private boolean isLastPos(int position) {
        return position == getCount() - 1;
    }
    
    /**
     * With a source of 25 and 20 apps loaded this is false, so getCount gives 21 and position 20
     * is the loading row. Once an error is recorded it stays true.
     */
    private boolean isDataLoaded() {
        return isError || mAppSource.getCount() == mApps.size();
    }

    @Override
    public int getCount() {
        return isDataLoaded() ? mApps.size() : mApps.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the loading row, which has no AppInfo behind it.
        if (isDataLoaded() || !isLastPos(position)) {
            return mApps.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        if (isDataLoaded() || !isLastPos(position)) {
            return ITEM_APP;
        } else {
            return ITEM_LOADING;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case ITEM_APP:
                return getAppView(position, convertView);
            case ITEM_LOADING:
                return getLoadingView(position, convertView);
            default:
                break;
        }
        return null;
    }
    
    private View getLoadingView(int position, View convertView) {
        // Here position is always mApps.size(), so the next page starts right after the apps
        // already held.
        if (!isLoading) {
            performLoad(position);
        }
        
        return (convertView == null) ? 
                LayoutInflater.from(mContext).inflate(R.layout.list_item_app_loading, null)
                : convertView;
    }
    
    private View getAppView(int position, View convertView) {
        ViewHoler holer = null;
        // Only a fresh row is inflated and gets its four child views cached in a holder. A
        // recycled view of type ITEM_APP already carries its holder as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_mivavan_app, null);
            holer = new ViewHoler();
            holer.icon = (ImageView) convertView.findViewById(R.id.image_app_icon);
            holer.name = (TextView) convertView.findViewById(R.id.text_app_name);
            holer.price = (TextView) convertView.findViewById(R.id.text_app_price);
            holer.downloadCount = (TextView) convertView.findViewById(R.id.text_app_download_count);
            convertView.setTag(holer);
        } else {
            holer = (ViewHoler) convertView.getTag();
        }
        AppInfo app = mApps.get(position);
        holer.icon.setImageResource(app.getIconId());
        holer.name.setText(app.getName());
        holer.price.setText(app.getPriceStr());

        holer.downloadCount.setText(app.getDownloadCount());
        // Sets the button background from the same install and price state that chose the label
        // above.
        app.formatPriceText(holer.price);
        
        return convertView;
    }

    private static class ViewHoler {
        ImageView icon;
        TextView name;
        TextView downloadCount;
        TextView price;
    }
    
    private void performLoad(int posStart) {
        isLoading = true;
        int appCount = mAppSource.getCount();
        // With 25 apps and posStart 20, posEnd starts at 30. Since 30 is above 25,
        // posEnd becomes 25.
        int posEnd = posStart + NUM_APP_PER_LOAD;
        if (posEnd > appCount) {
            posEnd = appCount;
        }
        mAppSource.loadApps(posStart, posEnd, new AppSource.OnDataLoadedListener() {
            @Override
            public void onSuccess(List<AppInfo> result) {
                // The page is appended as delivered, so the source must hand back the apps
                // starting at posStart, or the whole list when posStart is 0 as the local sources
                // do. notifyDataSetChanged then recomputes getCount and shows the loading row
                // again if apps are still missing.
                mApps.addAll(result);
                isLoading = false;
                notifyDataSetChanged();
            }
            @Override
            public void onFail(Throwable exception) {
                // isError drops the loading row, so drawing it starts no further attempt.
                isError = true;
                isLoading = false;
                notifyDataSetChanged();
            }
        });
    }
    
    
    
    
    

}
