/*
 * Offers a list of remote protocols to pick from and reports the chosen ProtocolType to a
 * listener. Each static show method builds the dialog, puts a ProtocolAdapter over its own fixed
 * array into the inherited mList, then shows it. The two sets are the two cloud services or the
 * four server protocols. ProtocolAdapter turns each enum value into a label string and a resized
 * icon for its row. onItemClick reads the tapped value back from the adapter.
 */
package com.mivavan.filemanager.android.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.IOnProtocolSelectedListener;
import com.mivavan.remote.profile.ProtocolType;

import vn.lmchanh.lib.drawable.SizedDrawable;

public class ProtocolSelectorDialog extends BaseListSelectorDialog {

	/**
	 * May be null; a tap then only closes the dialog.
	 */
	private IOnProtocolSelectedListener mListener;

	public static void showCloudSelectorDialog(Context context, IOnProtocolSelectedListener listener) {
		ProtocolSelectorDialog dialog = new ProtocolSelectorDialog(context, listener);
		// Rows appear in array order, so Dropbox is listed above Box.
		dialog.mList.setAdapter(new ProtocolAdapter(context, new ProtocolType[]{ProtocolType.DROPBOX, ProtocolType.BOX}));
		dialog.show();
	}

	public static void showRemoteServerSelectorDialog(Context context, IOnProtocolSelectedListener listener) {
		ProtocolSelectorDialog dialog = new ProtocolSelectorDialog(context, listener);
		dialog.mList.setAdapter(new ProtocolAdapter(context, new ProtocolType[] {ProtocolType.SMB, ProtocolType.FTP, ProtocolType.FTPS, ProtocolType.SFTP}));
		dialog.show();
	}

	/**
	 * Sets no adapter, so the list is empty until a static show method attaches a ProtocolAdapter.
	 */
	protected ProtocolSelectorDialog(Context context, IOnProtocolSelectedListener listener) {
		super(context);
		mListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The dialog closes on any tap, whether or not a listener is set.
		dismiss();
		if (mListener != null) {
			// getItemAtPosition returns the adapter's entry, which is the ProtocolType taken from
			// the array chosen by the show method.
			mListener.onSelected((ProtocolType)adapterView.getItemAtPosition(position));
		}
	}

	private static class ProtocolAdapter extends Adapter<ProtocolType> {

		public ProtocolAdapter(Context context, ProtocolType[] protocols) {
			super(context, protocols);
		}

		@Override
		protected void fillInfos(ViewHolder holder, int position) {
			// These defaults remain for any enum value without a case below, which gives an empty
			// label and no icon.
			String name = "";
			Drawable icon = null;
			switch (getItem(position)) {
				case SMB:
					name = getContext().getString(R.string.smb);
					// SizedDrawable wraps the resource at iconSize by iconSize, a value inherited
					// from Adapter. Each case gives its icon the same square size, so the labels
					// line up.
					icon = new SizedDrawable(getContext().getResources().getDrawable(R.drawable.mimetype_dir_smb), iconSize, iconSize);
					break;
				case FTP:
					name = getContext().getString(R.string.ftp);
					icon = new SizedDrawable(getContext().getResources().getDrawable(R.drawable.mimetype_dir_ftp), iconSize, iconSize);
					break;
				case FTPS:
					name = getContext().getString(R.string.ftps);
					icon = new SizedDrawable(getContext().getResources().getDrawable(R.drawable.mimetype_dir_ftps), iconSize, iconSize);
					break;
				case SFTP:
					name = getContext().getString(R.string.sftp);
					icon = new SizedDrawable(getContext().getResources().getDrawable(R.drawable.mimetype_dir_sftp), iconSize, iconSize);
					break;
				case DROPBOX:
					name = getContext().getString(R.string.dropbox);
					icon = new SizedDrawable(getContext().getResources().getDrawable(R.drawable.ico_dropbox), iconSize, iconSize);
					break;
				case BOX:
					name = getContext().getString(R.string.box);
					icon = new SizedDrawable(getContext().getResources().getDrawable(R.drawable.ico_box), iconSize, iconSize);
					break;
			}
			holder.mName.setText(name);
			// Puts the icon to the left of the text; a null icon leaves that slot empty.
			holder.mName.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		}
	}
}
