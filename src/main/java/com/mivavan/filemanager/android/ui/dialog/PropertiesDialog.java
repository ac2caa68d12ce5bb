/*
 * Shows a file's name and value properties in a list, with a button that closes the dialog.
 * show(file) installs an adapter filled from file.getProperties before the dialog appears, so the
 * list is fetched once per showing. The adapter reuses row views through a ViewHolder kept in each
 * row's tag.
 */
package com.mivavan.filemanager.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.NameValuePair;
import com.mivavan.filemanager.R;

import java.util.ArrayList;

public class PropertiesDialog extends Dialog implements View.OnClickListener {

	private static class ViewHolder {
		TextView name;
		TextView value;
	}

	public static void showDialog(Context context, ExplorerEntry file) {
		PropertiesDialog dialog = new PropertiesDialog(context);
		dialog.show(file);
	}

	private PropertiesDialog(Context context) {
		super(context);
		Window window = getWindow();
		// The width of -1 is MATCH_PARENT and the height of -2 is WRAP_CONTENT, so the dialog
		// spans the screen width and fits its content height.
		window.setLayout(-1, -2);
		// Requested before setContentView, since Android rejects window features requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_file_properties);

		findViewById(R.id.btn_dismiss).setOnClickListener(this);
		setCanceledOnTouchOutside(true);
	}

	public void show(ExplorerEntry file) {
		ListView list = (ListView) findViewById(R.id.list_properties);
		// setFile returns the adapter itself so it can be chained straight into setAdapter.
		list.setAdapter(new PropertiesAdapter().setFile(file));
		show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_dismiss) {
			dismiss();
		}
	}

	private class PropertiesAdapter extends BaseAdapter {
		
		private ArrayList<NameValuePair.StringNameValuePair> mFileProperties;
		
		/**
		 * Must be called before the list asks for rows, because getCount and getView read
		 * mFileProperties.
		 */
		public PropertiesAdapter setFile(ExplorerEntry file){
			mFileProperties = file.getProperties(getContext());
			return this;
		}

		@Override
		public int getCount() {
			return mFileProperties.size();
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
			ViewHolder holder;
			// A new row is inflated only when the ListView has none to reuse; its holder is stored
			// in the tag, so findViewById runs once per row view instead of on every scroll.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_properties, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.text_properties_name);
				holder.value = (TextView) convertView.findViewById(R.id.text_properties_value);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(mFileProperties.get(position).getName());
			holder.value.setText(mFileProperties.get(position).getValue());
			return convertView;
		}
	}
}
