/*
 * Shows the apps of one category in three swipeable pages: all, free and paid. showCategory passes
 * the category id as an extra, and onCreate reads it and builds one grid per page. Each grid gets
 * an AppAdapter over a LocalCategoryAppSource filtered by that category and a paid type.
 * FlowAdapter hands the fixed grids to a ViewFlow and also supplies the page titles, and tapping
 * an app opens its store page by package name.
 */
package com.mivavan.common.activity.anttekapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.mivavan.common.R;
import com.mivavan.common.utils.Intents;

import vn.lmchanh.lib.widget.viewflow.TitleFlowIndicator;
import vn.lmchanh.lib.widget.viewflow.TitleProvider;
import vn.lmchanh.lib.widget.viewflow.ViewFlow;

public class CategoryAppsActivity extends Activity implements AdapterView.OnItemClickListener {
    
    /**
     * The category id travels as the "ID" extra, the only one onCreate reads.
     */
    public static void showCategory(Context caller, int category) {
        Intent intent = new Intent(caller, CategoryAppsActivity.class);
        intent.putExtra("ID", category);
        caller.startActivity(intent);
    }
    
    private GridView mAllAppGrid;
    private GridView mFreeAppGrid;
    private GridView mPaidAppGrid;
    
    private TitleFlowIndicator mTextIndic;
    private ViewFlow mFlow;
    
    private int category;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, so the content view is
        // inflated with it.
        setTheme(android.R.style.Theme_Light_NoTitleBar);
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mivavan_market_category);
        // Requires the Intent to carry the "ID" extra, as showCategory sets it.
        category = getIntent().getExtras().getInt("ID");
        
        // Three separate grids, so each page keeps its own adapter, loaded apps and scroll
        // position while the flow switches pages.
        mAllAppGrid = (GridView) getLayoutInflater().inflate(R.layout.view_grid_market, null);
        mFreeAppGrid = (GridView) getLayoutInflater().inflate(R.layout.view_grid_market, null);
        mPaidAppGrid = (GridView) getLayoutInflater().inflate(R.layout.view_grid_market, null);
        
        mAllAppGrid.setOnItemClickListener(this);
        mFreeAppGrid.setOnItemClickListener(this);
        mPaidAppGrid.setOnItemClickListener(this);
        
        // paid types: 100 = all, 101 = free only, 102 = paid only
        mAllAppGrid.setAdapter(new AppAdapter(this, new LocalCategoryAppSource(this, category, 100)));
        mFreeAppGrid.setAdapter(new AppAdapter(this, new LocalCategoryAppSource(this, category, 101)));
        mPaidAppGrid.setAdapter(new AppAdapter(this, new LocalCategoryAppSource(this, category, 102)));
        
        mFlow = (ViewFlow) findViewById(R.id.flow_market);
        mTextIndic = (TitleFlowIndicator) findViewById(R.id.flow_indic);
        
        FlowAdapter adapter = new FlowAdapter();
        mFlow.setAdapter(adapter);
        mTextIndic.setTitleProvider(adapter);
        mFlow.setFlowIndicator(mTextIndic);
        
        TextView categoryName = (TextView) findViewById(R.id.text_category_name);
        categoryName.setText(CONFIG.getName(category));
        
        // setSelection is posted, so it runs from the message queue after onCreate returns, and
        // the flow opens on the FREE page.
        mFlow.post(new Runnable() {
            @Override
            public void run() {
                mFlow.setSelection(FlowAdapter.POS_FREE);
            }
        });
    }
    
    /**
     * Maps the three page positions to the prebuilt grids and their titles. getCount, getView and
     * getTitle must agree on these positions.
     */
    private class FlowAdapter extends BaseAdapter implements TitleProvider {
        
        public static final int POS_ALL = 0;
        public static final int POS_FREE = 1;
        public static final int POS_PAID = 2;
        
        @Override
        public int getCount() {
            return 3;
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
            // Each page returns the same grid instance every time, and convertView is not used.
            // Positions outside 0 to 2 give null.
            GridView view = null;
            switch (position) {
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
        // getItemAtPosition asks the grid's AppAdapter for the AppInfo at that position.
        AppInfo app = (AppInfo) parent.getItemAtPosition(position);
        Intents.startMarketAppActivity(this, app.getPackageName());        
    }

}
