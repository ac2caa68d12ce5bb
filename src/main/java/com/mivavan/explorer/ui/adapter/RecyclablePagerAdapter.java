package com.mivavan.explorer.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A PagerAdapter of plain views: a page that leaves the pager is kept and handed back to getView
 * for the next page, as list adapters do.
 */
public abstract class RecyclablePagerAdapter extends PagerAdapter {
    private final ArrayList<View> mRecycled = new ArrayList<View>();

    /**
     * @param convertView a page to reuse, or null
     */
    public abstract View getView(View convertView, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
        View view = getView(convertView, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mRecycled.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
