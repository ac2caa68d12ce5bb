/*
 * Shows the whole app catalog as four swipeable pages: a category list followed by all, free and
 * paid grids. onCreate builds each page once and gives the grids AppAdapters over LocalAppSource
 * with the matching paid type. FlowAdapter hands the pages to a ViewFlow and supplies their
 * titles, and onCreate then posts a jump to the FREE page. One click handler serves every page: a
 * category row opens CategoryAppsActivity with the row's id, and an app opens its store page by
 * package name.
 */
package com.mivavan.common.activity.anttekapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.mivavan.common.R;
import com.mivavan.common.dialog.Toast;
import com.mivavan.common.utils.Intents;

import vn.lmchanh.lib.widget.viewflow.TitleFlowIndicator;
import vn.lmchanh.lib.widget.viewflow.TitleProvider;
import vn.lmchanh.lib.widget.viewflow.ViewFlow;

/**
 * This activity allows user to view/install our apps.
 * 
 */
public class MivaVanAppsActivity extends Activity implements AdapterView.OnItemClickListener {
    
    /**
     * Any failure to start the activity shows the cannot_start_our_store message and prints the
     * trace instead of propagating.
     */
    public static void startMivaVanAppsActivity(Context context) {
        try {
            context.startActivity(new Intent(context, MivaVanAppsActivity.class));
        } catch (Throwable e) {
            Toast.showToast(context, R.string.cannot_start_our_store);
            e.printStackTrace();
        }
    }
    
    private GridView mAllAppGrid;
    private GridView mFreeAppGrid;
    private GridView mPaidAppGrid;

    private ListView mCategoryList;

    private ViewFlow mFlow;
    private TitleFlowIndicator mTextIndic;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView for the content view to
        // use it.
        setTheme(android.R.style.Theme_Light_NoTitleBar);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_mivavan_market);
        
        mFlow = (ViewFlow) findViewById(R.id.flow_market);
        mTextIndic = (TitleFlowIndicator) findViewById(R.id.flow_indic);
        
        // Pages are inflated without a parent, because the flow, not the layout, adds them.
        mCategoryList = (ListView) getLayoutInflater().inflate(R.layout.view_list_market_category, null);
        
        mAllAppGrid = (GridView) getLayoutInflater().inflate(R.layout.view_grid_market, null);
        mFreeAppGrid = (GridView) getLayoutInflater().inflate(R.layout.view_grid_market, null);
        mPaidAppGrid = (GridView) getLayoutInflater().inflate(R.layout.view_grid_market, null);
        
        mCategoryList.setOnItemClickListener(this);
        
        // All four pages share this activity as click listener, and onItemClick tells them apart
        // by parent.
        mAllAppGrid.setOnItemClickListener(this);
        mFreeAppGrid.setOnItemClickListener(this);
        mPaidAppGrid.setOnItemClickListener(this);
        
        // paid types: 100 = all, 101 = free only, 102 = paid only
        mCategoryList.setAdapter(new CategoryAdapter(this));
        mAllAppGrid.setAdapter(new AppAdapter(this, new LocalAppSource(this, 100)));
        mFreeAppGrid.setAdapter(new AppAdapter(this, new LocalAppSource(this, 101)));
        mPaidAppGrid.setAdapter(new AppAdapter(this, new LocalAppSource(this, 102)));
        
        FlowAdapter adapter = new FlowAdapter();
        mFlow.setAdapter(adapter);
        mTextIndic.setTitleProvider(adapter);
        mFlow.setFlowIndicator(mTextIndic);
        // Posted, so the selection runs from the message queue after onCreate. FREE is index 2
        // here, since the category page comes first.
        mFlow.post(new Runnable() {
            @Override
            public void run() {
                mFlow.setSelection(FlowAdapter.POS_FREE);
            }
        });
        
    }
    
    /**
     * Page order here is category, all, free, paid. getCount, getView and getTitle must agree on
     * these four positions.
     */
    private class FlowAdapter extends BaseAdapter implements TitleProvider {
        
        public static final int POS_CATEGORY 	= 0;
        public static final int POS_ALL 		= 1;
        public static final int POS_FREE 		= 2;
        public static final int POS_PAID 		= 3;
        
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Typed as AbsListView because the pages are a ListView and GridViews. It is returned
        	// only for positions outside 0 to 3, as null.
        	AbsListView view = null;
            switch (position) {
                case POS_CATEGORY:
                    return mCategoryList;
                case POS_ALL:
                    return mAllAppGrid;
                case POS_FREE:
                    return mFreeAppGrid;
                case POS_PAID:
                    return mPaidAppGrid;
                default:
                    break;
            }
            return view;
        }

        @Override
        public String getTitle(int position) {
            String title = "";
            switch (position) {
                case POS_CATEGORY:
                    title = "CATEGORY";
                    break;
                case POS_ALL:
                    title = "ALL";
                    break;
                case POS_FREE:
                    title = "FREE";
                    break;
                case POS_PAID:
                    title = "PAID";
                    break;
                default:
                    break;
            }
            return title;
        }
        
        
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (parent == mCategoryList) {
            // id comes from CategoryAdapter.getItemId, so it is the category id, not the row
            // position.
            CategoryAppsActivity.showCategory(this, (int) id);
        } else {
            // For the grids, the item is the AppInfo from AppAdapter.getItem.
            AppInfo app = (AppInfo) parent.getItemAtPosition(position);
            Intents.startMarketAppActivity(this, app.getPackageName());
        }
    }
    
    /**
     * Shows the CONFIG.CATEGORIES names in text_category_name. CONFIG.CATEGORY_IDS must follow the
     * same order and have at least as many entries.
     */
    private class CategoryAdapter extends ArrayAdapter<String> {
        
        public CategoryAdapter(Context context) {
            super(context, R.layout.list_item_app_category, R.id.text_category_name, CONFIG.CATEGORIES);
        }
        
        @Override
        public long getItemId(int position) {
            // Row 0 yields CONFIG.CATEGORY_IDS[0], which onItemClick forwards as the category.
            return CONFIG.CATEGORY_IDS[position];
        }
        
    }
}
