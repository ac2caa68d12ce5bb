/*
 * Checkbox list of entries that shows hidden files, sorts with code 100 and generates full-size
 * thumbnails. When a thumbnail loads, only a row currently on screen is updated in place. Its
 * child index is found by subtracting the first visible position from the entry's position; rows
 * off screen are left untouched.
 */
package com.mivavan.filemanager.android.ui.adapter;

import android.content.Context;

import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ThumbGenerator;

public class TempFilesAdapter extends ExplorerCheckBoxAdapter {
	public TempFilesAdapter(Context context) {
		super(context);
		mCurrentSortType = 100;
		showHidden = true;
		setupThumbGenerator(true, (int)getContext().getResources().getDimension(R.dimen.thumb_size),
				ThumbGenerator.ThumbSize.PREFER_MAXSIZE, new ThumbGenerator.OnThumbLoadListener() {
					
					@Override
					public void onLoad(ThumbGenerator.FileThumbPair fileThumb) {
						if (getAdapterView() != null){
							int firstPos = getAdapterView().getFirstVisiblePosition();
							int lastPos = getAdapterView().getLastVisiblePosition();
							int pos = getPosition(fileThumb.getName());
							// An entry not in the list gives -1, which falls outside any visible
							// range.
							if (pos >= firstPos && pos <= lastPos){
								ExplorerCheckBoxAdapter.ViewHolder holder = (ExplorerCheckBoxAdapter.ViewHolder) getAdapterView().getChildAt(pos - firstPos).getTag();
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
