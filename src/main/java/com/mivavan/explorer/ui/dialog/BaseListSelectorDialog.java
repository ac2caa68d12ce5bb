/*
 * Base for small list dialogs without a title. The constructor inflates a themed list layout,
 * fixes the width and makes the dialog the list's item-click handler, so subclasses only set an
 * adapter and implement onItemClick. The nested Adapter renders each item into a simple one-text
 * row and leaves filling that row to fillInfos.
 */
package com.mivavan.explorer.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.factory.AdapterItemFactory;
import com.mivavan.explorer.ui.theme.ThemedContext;

import java.util.ArrayList;

public abstract class BaseListSelectorDialog extends BaseDialog implements
		AdapterView.OnItemClickListener {
	protected ListView mList;

	protected BaseListSelectorDialog(Context context) {
		super(context);
		// The no-title feature has to be requested before setContentView; Android rejects it once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		setContentView(inflateDialog(R.layout.dialog_root_entries));
		getWindow().setLayout(
				context.getResources().getDimensionPixelSize(
						R.dimen.dialog_width), LayoutParams.WRAP_CONTENT);
		mList = find(R.id.list_explorer);
		mList.setOnItemClickListener(this);
	}

	protected static class ViewHolder {
		TextView mName;
	}

	protected static abstract class Adapter<T> extends ArrayAdapter<T> {
		protected ThemedContext mContext;
		protected int iconSize = 0;

		public Adapter(ThemedContext context, ArrayList<T> list) {
			// Resource id 0 is passed because getView is fully overridden and never uses
			// ArrayAdapter's own row inflation.
			super(context.mContext, 0, list);
			mContext = context;
			// getDimension returns a float, truncated here to whole pixels for the icon bounds
			// that subclasses use.
			iconSize = (int) mContext.mContext.getResources().getDimension(
					R.dimen.thumb_size);
		}

		public Adapter(ThemedContext context, T[] arr) {
			super(context.mContext, 0, arr);
			mContext = context;
			iconSize = (int) mContext.mContext.getResources().getDimension(
					R.dimen.thumb_size);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (convertView == null) {
				view = AdapterItemFactory.inflateItem(mContext,
						R.layout.list_item_simple);
				holder = new ViewHolder();
				holder.mName = find(view, R.id.list_item_file_name);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			fillInfos(holder, position);
			return view;
		}

		protected abstract void fillInfos(ViewHolder holder, int position);
	}

}
