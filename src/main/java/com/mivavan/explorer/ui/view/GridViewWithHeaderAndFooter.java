/*
 * Shows footer views after a GridView's items by wrapping every adapter it is given in an inner
 * adapter that appends the footers to the count. The wrapper listens to the wrapped adapter while
 * the grid is attached to a window and passes its change notices on to the grid. Callers that need
 * the original adapter unwrap it through the static getAdapter.
 */
package com.mivavan.explorer.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView that can show footer views after its items, each in a cell of its own.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    /**
     * Shared by the grid and its current wrapper; footers appear in the order they were added.
     */
    private final ArrayList<View> mFooters = new ArrayList<View>();
    private FooterAdapter mFooterAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooterView(View footer) {
        mFooters.add(footer);
        // Tells the grid its count grew; if no adapter is set yet, the new footer is counted once
        // one is.
        if (mFooterAdapter != null)
            mFooterAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper stops listening, so changes to the old adapter no longer reach this
        // grid.
        if (mFooterAdapter != null)
            mFooterAdapter.setObserving(false);
        mFooterAdapter = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(mFooterAdapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes listening after a detach; setObserving ignores a repeated call.
        if (mFooterAdapter != null)
            mFooterAdapter.setObserving(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mFooterAdapter != null)
            mFooterAdapter.setObserving(false);
    }

    /**
     * The adapter the view was given, without the footers.
     */
    public static ListAdapter getAdapter(AdapterView view) {
        Object adapter = view.getAdapter();
        return adapter instanceof FooterAdapter ? ((FooterAdapter) adapter).mWrapped : (ListAdapter) adapter;
    }

    private class FooterAdapter extends BaseAdapter {
        final ListAdapter mWrapped;

        private boolean mRegistered;
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        FooterAdapter(ListAdapter wrapped) {
            mWrapped = wrapped;
            setObserving(true);
        }

        private void setObserving(boolean observing) {
            // With adapters backed by DataSetObservable, registering an observer twice or
            // unregistering one that is not registered throws, so mRegistered keeps the two calls
            // paired.
            if (observing == mRegistered)
                return;
            mRegistered = observing;
            if (observing)
                mWrapped.registerDataSetObserver(mObserver);
            else
                mWrapped.unregisterDataSetObserver(mObserver);
        }

        @Override
        public int getCount() {
            // Footers follow the items: with 10 items and 2 footers the count is 12, and positions
            // 10 and 11 map to footers 0 and 1.
            return mWrapped.getCount() + mFooters.size();
        }

        @Override
        public Object getItem(int position) {
            return position < mWrapped.getCount() ? mWrapped.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < mWrapped.getCount() ? mWrapped.getItemId(position) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Footer cells are disabled, have no item and have id -1.
            return position < mWrapped.getCount() && mWrapped.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return mWrapped.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Footers add no view type of their own; IGNORE_ITEM_VIEW_TYPE keeps the grid from
            // recycling them as convert views for items.
            return position < mWrapped.getCount() ? mWrapped.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The footer view is returned as it is and convertView goes unused, so each footer
            // stays one fixed view.
            return position < mWrapped.getCount() ? mWrapped.getView(position, convertView, parent)
                    : mFooters.get(position - mWrapped.getCount());
        }
    }
}
