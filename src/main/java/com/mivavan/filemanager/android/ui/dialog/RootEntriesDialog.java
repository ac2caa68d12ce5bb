/*
 * Lists the entries under the explorer root, optionally filtered and sorted by name, and passes
 * the tapped entry to an IOnFileLoadListener. The constructor does the loading and sets mLoaded
 * only if reading the root children succeeds. Both static showDialog methods check that flag, so
 * nothing is shown after a failed read. RootAdapter draws each row from the entry's own icon
 * resource and name.
 */
package com.mivavan.filemanager.android.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.filter.AbsFileFilter;
import com.mivavan.explorercore.util.sorter.FileNameSorter;
import com.mivavan.filemanager.android.engine.IOnFileLoadListener;
import com.mivavan.filemanager.android.engine.filesystem.special.ExplorerRootEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import vn.lmchanh.lib.drawable.SizedDrawable;

public class RootEntriesDialog extends BaseListSelectorDialog {
	
	private IOnFileLoadListener mListener;
	/**
	 * True only after the root list has been read, filtered, sorted and placed in the adapter.
	 */
	private boolean mLoaded;

	public static void showDialog(final Context context, final IOnFileLoadListener listener, final AbsFileFilter filter) {
		RootEntriesDialog dialog = new RootEntriesDialog(context, listener, filter);
		if (dialog.mLoaded) {
			dialog.show();
		}
	}
	
	/**
	 * The same as the filtered overload with a null filter, so no root child is dropped.
	 */
	public static void showDialog(final Context context, final IOnFileLoadListener listener) {
		RootEntriesDialog dialog = new RootEntriesDialog(context,listener, null);
		if (dialog.mLoaded) {
			dialog.show();
		}
	}
	
	private RootEntriesDialog(final Context context, final IOnFileLoadListener listener, final AbsFileFilter filter) {
		super(context);
		
		
		try {
			ArrayList<ExplorerEntry> list = ExplorerRootEntry.getInstance(getContext()).getChilds();
			if (filter != null) {
				// The filter returns the list to use, which replaces the reference to the full
				// child list.
				list = filter.filter(list);
			}
			// Sorting runs after filtering, so only the kept entries are ordered, in place, before
			// the adapter gets them.
			Collections.sort(list, new FileNameSorter(true));
			mList.setAdapter(new RootAdapter(context, list));
			mListener = listener;
			mLoaded = true;
		} catch (IOException e) {
			e.printStackTrace();
			dismiss();
		}
	}
	
	private class RootAdapter extends Adapter<ExplorerEntry> {

		public RootAdapter(Context context, ArrayList<ExplorerEntry> files) {
			super(context, files);
		}

		@Override
		protected void fillInfos(ViewHolder holder, int position) {
			ExplorerEntry file = getItem(position);
			
			Drawable icon = new SizedDrawable(getContext().getResources().getDrawable(file.getIconResId()), iconSize,iconSize);
			
			holder.mName.setText(file.getName());
			holder.mName.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		}
	
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The listener gets the ExplorerEntry from the adapter before the dialog is dismissed.
		mListener.onLoad((ExplorerEntry) adapterView.getItemAtPosition(position));
		dismiss();
		
	}
}
