/*
 * Lists the root entries, optionally filtered, in a themed selector dialog and hands the tapped
 * entry to an IOnFileLoadListener before closing. The constructor loads and adapts the entries and
 * only then stores the listener. showDialog therefore treats a non-null listener as the sign that
 * loading worked and skips showing otherwise.
 */
package com.mivavan.explorer.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import com.mivavan.explorer.engine.IOnFileLoadListener;
import com.mivavan.explorer.engine.filesystem.special.ExplorerRootEntry;
import com.mivavan.explorer.ui.theme.ExplorerThemeManager;
import com.mivavan.explorer.ui.theme.ThemedContext;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.filter.AbsFileFilter;

import java.io.IOException;
import java.util.ArrayList;

import vn.lmchanh.lib.drawable.SizedDrawable;

public class RootEntriesDialog extends BaseListSelectorDialog {

	public static void showDialog(Context context, IOnFileLoadListener listener, AbsFileFilter filter) {
		RootEntriesDialog dialog = new RootEntriesDialog(context, listener, filter);
		// A null listener passed in by the caller also keeps the dialog from showing.
		if (dialog.mListener != null) {
			dialog.show();
		}
	}

	public static void showDialog(Context context, IOnFileLoadListener listener) {
		RootEntriesDialog dialog = new RootEntriesDialog(context, listener, null);
		if (dialog.mListener != null) {
			dialog.show();
		}
	}

	private IOnFileLoadListener mListener;

	private RootEntriesDialog(Context context, IOnFileLoadListener listener, AbsFileFilter filter) {
		super(context);
		try {
			ArrayList<ExplorerEntry> entries = ExplorerRootEntry.getInstance(getContext()).getChilds();
			if (filter != null) {
				entries = filter.filter(entries);
			}
			ThemedContext context2 = new ThemedContext(context, ExplorerThemeManager.getInstance().getChosenTheme());
			mList.setAdapter(new RootAdapter(context2, entries));
			mListener = listener;
		} catch (IOException e) {
			e.printStackTrace();
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the adapter's list, so it is cast back to the entry type the adapter
		// was built with.
		mListener.onLoad((ExplorerEntry) parent.getItemAtPosition(position));
		dismiss();
	}


	private class RootAdapter extends Adapter<ExplorerEntry> {
		public RootAdapter(ThemedContext context, ArrayList<ExplorerEntry> entries) {
			super(context, entries);
		}

		@Override
		protected void fillInfos(ViewHolder holder, int position) {
			ExplorerEntry file = getItem(position);
			// Theme icons are wrapped to iconSize on both sides so that rows with icons of
			// different sizes line up; mTheme is the dialog's theme, captured in BaseDialog.
			Drawable icon = new SizedDrawable(mTheme.getIcon(file), iconSize, iconSize);
			holder.mName.setText(file.getName());
			holder.mName.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		}

	}
}
