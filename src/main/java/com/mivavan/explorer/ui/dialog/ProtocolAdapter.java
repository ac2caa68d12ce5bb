/*
 * Renders a list of ProtocolType values as single text rows for a dialog list. getView inflates a
 * row only when no recycled view is given, sets its padding from a boolean resource, and keeps the
 * row's TextView in a ProtocolAdapterViewHolder stored as the view's tag. fillInfos then sets the
 * label and left icon for that position on every call.
 */
package com.mivavan.explorer.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.utils.ResourceHelper;

import java.util.List;

/**
 * The adapter is raw, but fillInfos casts each item to ProtocolType, so the list must hold only
 * ProtocolType values or a ClassCastException follows.
 */
class ProtocolAdapter extends ArrayAdapter {
	private LayoutInflater mInflater;
	
	public ProtocolAdapter(Context context, List objects) {
		// Resource id 0 is passed because getView inflates its own rows instead of using
		// ArrayAdapter's default row.
		super(context, 0, objects);
		mInflater = ResourceHelper.getInflater(getContext());
	}
	
	protected void fillInfos(ProtocolAdapterViewHolder viewHolder, int position) {
		// All network protocols share one computer icon and each cloud service gets its own; a
		// ProtocolType with no case leaves whatever text and icon the recycled row last showed.
		switch((ProtocolType)getItem(position)) {
		case SMB:
			viewHolder.mName.setText(R.string.smb);
			viewHolder.mName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mimetype_network_computer, 0, 0, 0);
			break;
			
		case FTP:
			viewHolder.mName.setText(R.string.ftp);
			viewHolder.mName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mimetype_network_computer, 0, 0, 0);
			break;
			
		case FTPS:
			viewHolder.mName.setText(R.string.ftps);
			viewHolder.mName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mimetype_network_computer, 0, 0, 0);
			break;
			
		case SFTP:
			viewHolder.mName.setText(R.string.sftp);
			viewHolder.mName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mimetype_network_computer, 0, 0, 0);
			break;
			
		case WEBDAV:
			viewHolder.mName.setText(R.string.webdav);
			viewHolder.mName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mimetype_network_computer, 0, 0, 0);
			break;
		
		case BOX:
			viewHolder.mName.setText(R.string.box);
			viewHolder.mName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_box, 0, 0, 0);
			break;
			
		case DROPBOX:
			viewHolder.mName.setText(R.string.dropbox);
			viewHolder.mName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dropbox, 0, 0, 0);
			break;
			
		case GOOGLEDATA:
			viewHolder.mName.setText(R.string.googledrive);
			viewHolder.mName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_drive, 0, 0, 0);
			break;
			
		case SKYDRIVE:
			viewHolder.mName.setText(R.string.skydrive);
			viewHolder.mName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_skydrive, 0, 0, 0);
			break;
			
		case SUGARSYNC:
			viewHolder.mName.setText(R.string.sugarsync);
			viewHolder.mName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_sugarsync, 0, 0, 0);
			break;
			
		case UBUNTU1:
			viewHolder.mName.setText(R.string.ubuntu1);
			viewHolder.mName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_ububtu1, 0, 0, 0);
			break;
			
		case YANDEX:
			viewHolder.mName.setText(R.string.Yandex);
			viewHolder.mName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_yandex, 0, 0, 0);
			break;
		
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProtocolAdapterViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_explorer_simple, null);
			convertView.setBackgroundResource(0);
			
			viewHolder = new ProtocolAdapterViewHolder();
			viewHolder.mName = (TextView)convertView.findViewById(R.id.list_item_file_name);
			
			final Resources resource = getContext().getResources();
			// one_dp gives the pixel size of one dp, so the paddings below scale with density; at
			// 2 px per dp, 24 dp becomes 48 px.
			final int onePx = resource.getDimensionPixelSize(R.dimen.one_dp);
			
			// When true, a row gets 24 dp on every side and 24 dp between icon and text; otherwise
			// it gets 8 dp padding and a 12 dp icon gap.
			if (resource.getBoolean(R.bool.should_display_dialog)) {
				final int _24dp = onePx * 24;
				convertView.setPadding(_24dp, _24dp, _24dp, _24dp);
				viewHolder.mName.setCompoundDrawablePadding(_24dp);
			} else {
				final int _8dp = onePx * 8;
				convertView.setPadding(_8dp, _8dp, _8dp, _8dp);
				viewHolder.mName.setCompoundDrawablePadding(onePx * 12);
			}
			
			// Lets a recycled view skip the findViewById lookup in the else branch.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ProtocolAdapterViewHolder)convertView.getTag();
		}
		
		// Runs for new and recycled rows alike, so each row is rebound to its current position.
		fillInfos(viewHolder, position);
		
		return convertView;
	}
}
