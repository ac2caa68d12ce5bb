/*
 * Shows an entry's properties in a list dialog. showDialog builds a PropertiesProvider in a
 * background task behind a progress dialog, and show then lists the provider's name and value
 * pairs through PropertiesProviderAdapter. Tapping a row lets the provider act on it, and a row
 * the provider does not handle is copied to the clipboard. The adapter is registered as the
 * provider's listener so the list redraws when the provider reports a change, and the provider is
 * told when the dialog closes.
 */
package com.mivavan.explorer.ui.dialog;

import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.PropertiesProvider;
import com.mivavan.explorer.core.util.PropertiesProvider.PropertiesListener;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.utils.DialogUtil;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.utils.ResourceHelper;
import com.mivavan.explorer.utils.SuperToast;

public class PropertiesDialog {

	static void show(final Context context, final PropertiesProvider provider) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(provider.getFile().getName());
		ad.setPositiveButton(android.R.string.ok, null);
		PropertiesProviderAdapter adapter = new PropertiesProviderAdapter(context, provider);
		// Registering the adapter before the dialog exists means any change the provider reports,
		// including during performExtra, reaches the list through onChanged.
		provider.setPropertiesListener(adapter);
		ad.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				provider.performProperties(context, which);
			}
		});
		
		final AlertDialog dialog = ad.create();
		dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A false result from performProperties means the row was not handled, so its
				// value is copied with the property name as the clip label.
				if (!provider.performProperties(context, position)) {
					String name = provider.getPropertyName(position);
					String value = provider.getPropertyValue(position);

					ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(ClipData.newPlainText(name, value));
					Toast.makeText(context, R.string.copied, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				provider.onDismiss();
			}
		});
		dialog.show();
		// Called after show, once the adapter and all listeners are in place.
		provider.performExtra();
	}

	public static void showDialog(final Context context, ExplorerEntry file) {
		// The progress dialog is dismissed on both success and failure, before the result or the
		// error is shown.
		final ProgressDialog dialog = DialogUtil.showProgress(context);
		new BaseTask<ExplorerEntry, Void, PropertiesProvider>(context) {

			@Override
			protected PropertiesProvider doInBackground(ExplorerEntry... files) {
				// Only the first argument is used; it is the entry passed to executeOnExecutor
				// below.
				return FileUtils.getEntry(files[0]).getPropertiesProvider(context);
			}

		}.setCallback(new TaskCallBack.SimpleTaskCallback<PropertiesProvider>() {

			@Override
			public void onSuccess(PropertiesProvider provider) {
				dialog.dismiss();
				PropertiesDialog.show(context, provider);
			}

			@Override
			public void onFail(Throwable t) {
				dialog.dismiss();
				// Any Throwable from the background call ends up here and is shown by its message.
				SuperToast.showError(context, t.getMessage());
			}
		}).executeOnExecutor(file);
	}

	/**
	 * Rows come from the provider by position; getItem and getItemId return placeholders, so
	 * callers must use the position instead.
	 */
	static class PropertiesProviderAdapter extends BaseAdapter implements PropertiesProvider.PropertiesListener {
		PropertiesProvider mProvider;
		Context mContext;

		public PropertiesProviderAdapter(Context context, PropertiesProvider provider) {
			this.mContext = context;
			this.mProvider = provider;
		}

		@Override
		public int getCount() {
			return mProvider.getCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		static class ViewHolder {
			TextView name;
			TextView value;
			ImageView interactIndic;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag, which avoids repeated
			// findViewById calls; every field is set again below, so no value from an old row
			// survives.
			if (convertView == null) {
				convertView = ResourceHelper.getInflater(mContext).inflate(R.layout.list_item_properties, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.text_properties_name);
				holder.value = (TextView) convertView.findViewById(R.id.text_properties_value);
				holder.interactIndic = (ImageView) convertView.findViewById(R.id.image_interact_indic);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mProvider.getPropertyName(position));
			holder.value.setText(mProvider.getPropertyValue(position));
			// The indicator is visible only for rows the provider marks as interactive.
			holder.interactIndic.setVisibility(mProvider.interactiveAble(position) ? View.VISIBLE : View.GONE);
			return convertView;
		}

		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	}
}
