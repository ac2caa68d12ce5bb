/*
 * Configures the checkbox adapter for a list that includes hidden entries and loads thumbnails in
 * the background. Each finished thumbnail is pushed straight into the icon of its on-screen row
 * instead of rebinding the whole list.
 */
package com.mivavan.explorer.ui.adapter;

import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.ThumbGenerator;
import com.mivavan.explorer.ui.theme.ThemedContext;

public class TempFilesAdapter extends ExplorerCheckBoxAdapter {

	public TempFilesAdapter(ThemedContext context) {
		super(context);
		mCurrentSortType = 100;
		mIsShowHidden = true;
		setupThumbGenerator(true, getContext().getResources().getDimensionPixelSize(R.dimen.thumb_size), new ThumbGenerator.OnThumbLoadListener() {

			@Override
			public void onLoad(ThumbGenerator.FileThumbPair fileThumb) {
				if (getAdapterView() != null) {
					int firstPos = getAdapterView().getFirstVisiblePosition();
					int lastPos = getAdapterView().getLastVisiblePosition();
					int pos = getPosition(fileThumb.getName());
					// Only update the icon if the row is currently on screen
					if (pos >= firstPos && pos <= lastPos) {
						// List children are indexed from the first visible row, so with the first
						// visible row at 10, a thumbnail for position 13 goes to child 3.
						ViewHolder holder = (ViewHolder) getAdapterView().getChildAt(pos - firstPos).getTag();
						holder.mIcon.setImageBitmap(fileThumb.getValue());
					}
				}
			}

			@Override
			public void onFinish() {

			}
		});
	}

}
