/*
 * Installs an ExplorerFilter at construction, so the displayed list is rebuilt from all loaded
 * entries whenever that filter reports a change.
 */
package com.mivavan.explorer.ui.adapter;

import android.content.Context;

import com.mivavan.explorer.engine.ExplorerFilter;

public class FilteredExplorerAdapter extends ExplorerAdapter {

    public FilteredExplorerAdapter(Context context) {
        super(context);
        setFilter(new ExplorerFilter(context) {
            @Override
            protected void onFilterChanged() {
                performFilter();
                notifyDataSetChanged();
            }
        });
    }
}
