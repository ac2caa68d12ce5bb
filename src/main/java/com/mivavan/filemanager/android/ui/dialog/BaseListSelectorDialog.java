/*
 * Provides a base for full-screen, untitled dialogs that show a single list and route each row tap
 * to the subclass's onItemClick. The nested Adapter supplies row inflation and view recycling for
 * any element type. Subclasses only fill the row's text view through fillInfos.
 */
package com.mivavan.filemanager.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.filemanager.R;

import java.util.ArrayList;

public abstract class BaseListSelectorDialog extends Dialog
		implements AdapterView.OnItemClickListener {
	protected ListView mList;

	protected BaseListSelectorDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView, or Android throws an exception,
		// so this call has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_root_entries);
		mList = (ListView) findViewById(R.id.list_explorer);
		mList.setOnItemClickListener(this);
	}

	protected static class ViewHolder {
		TextView mName;
	}

	protected static abstract class Adapter<T> extends ArrayAdapter<T> {
		protected int iconSize = 0;

		public Adapter(Context context, ArrayList<T> files) {
			// Resource ids of 0 are passed because getView is overridden, so ArrayAdapter's own
			// row inflation is never used.
			super(context, 0, 0, files);
			iconSize = (int) context.getResources().getDimension(
					R.dimen.thumb_size);
		}

		public Adapter(Context context, T[] files) {
			super(context, 0, 0, files);
			iconSize = (int) context.getResources().getDimension(
					R.dimen.thumb_size);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows get a ViewHolder stored in the view tag, and recycled rows read it back,
			// which avoids a findViewById lookup for every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.list_item_simple, null);
				holder = new ViewHolder();
				holder.mName = (TextView) convertView
						.findViewById(R.id.list_item_file_name);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			fillInfos(holder, position);
			return convertView;
		}

		/**
		 * Called on every bind, both for new and recycled rows, so implementations must set every
		 * field and not rely on the row's previous content.
		 */
		protected abstract void fillInfos(ViewHolder holder, int position);
	}

}
