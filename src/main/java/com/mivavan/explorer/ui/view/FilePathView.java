/*
 * Shows a breadcrumb bar: a horizontally scrolling row with one text item per ancestor of the
 * loaded entry, the current entry last. Each call to onLoad rebuilds the whole row and scrolls to
 * its end. Tapping any item except the last passes that item's entry to the listener given to
 * setFileLoadListener, which must be set before the first tap.
 */
package com.mivavan.explorer.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.engine.IOnFileLoadListener;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.utils.ResourceHelper;

import java.io.IOException;
import java.util.ArrayList;

public class FilePathView extends HorizontalScrollView implements
		View.OnClickListener, IOnFileLoadListener {

	LinearLayout mPathHolder;
	private IOnFileLoadListener mFileLoader;
	private LayoutInflater mInflater;
	private Drawable mNextIndic;

	public FilePathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = ResourceHelper.getInflater(context);

		mPathHolder = new LinearLayout(context);
		mPathHolder.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mPathHolder.setOrientation(LinearLayout.HORIZONTAL);
		mPathHolder.setGravity(Gravity.CENTER_VERTICAL);
		addView(mPathHolder);

		int color = ResourceHelper.Themes.getThemeColor(context,
				android.R.attr.textColorSecondary);

		// A single tinted drawable instance is shared by every non-last item as its trailing
		// arrow.
		mNextIndic = context.getResources().getDrawable(R.drawable.next_indic);
		mNextIndic.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * An entry with an empty name is labelled by its protocol, and any protocol not listed gets
	 * the device label. Only non-leaf items get the entry tag, the arrow and the click handler.
	 * The leaf has no tag, so onClick ignores it, and it gets the primary text colour instead.
	 */
	private TextView buildPathPart(ExplorerEntry entry, boolean isLeaf) {
		TextView view = (TextView) mInflater.inflate(R.layout.text_path_item,
				null);

		if (TextUtils.isEmpty(entry.getName())) {
			switch (entry.getProtocolType()) {
			case DROPBOX:
				view.setText(R.string.dropbox);
				break;
			case GOOGLEDATA:
				view.setText(R.string.googledrive);
				break;
			case UBUNTU1:
				view.setText(R.string.ubuntu1);
				break;
			case SUGARSYNC:
				view.setText(R.string.sugarsync);
				break;
			case FTP:
			case FTPS:
			case SFTP:
			case SMB:
				view.setText(R.string.network);
				break;
			case BOX:
				view.setText(R.string.box);
				break;
			case SKYDRIVE:
				view.setText(R.string.skydrive);
				break;
			default:
				view.setText(R.string.device);
				break;
			}
		} else {
			view.setText(entry.getName());
		}
		if (!isLeaf) {
			view.setTag(entry);
			view.setCompoundDrawablesWithIntrinsicBounds(null, null,
					mNextIndic, null);
			view.setOnClickListener(this);
		} else {
			view.setTextColor(ResourceHelper.Themes.getThemeColor(
					getContext(), android.R.attr.textColorPrimary));
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Items without an ExplorerEntry tag, such as the leaf, do nothing when tapped.
		if (tag instanceof ExplorerEntry) {
			mFileLoader.onLoad((ExplorerEntry) tag);
		}
	}

	@Override
	public void onLoad(ExplorerEntry entry) {
		// The old row is cleared before the lookup, so an IOException leaves the bar empty.
		mPathHolder.removeAllViews();

		try {
			ArrayList<ExplorerEntry> h = FileUtils
					.getParentHiarechy(getContext(), entry);
			int size = h.size();
			for (int i = 0; i < size; i++) {
				// The last entry of the hierarchy is treated as the current location and built as
				// the leaf.
				mPathHolder.addView(buildPathPart(h.get(i), i == size - 1));
			}
			// Posting the scroll defers it until the new items have been laid out, so
			// mPathHolder's width is known; scrolling to the full width shows the row's end.
			post(new Runnable() {

				@Override
				public void run() {
					scrollTo(mPathHolder.getWidth(), 0);
				}
			});

		} catch (IOException e) {
		}
	}

	public void setFileLoadListener(IOnFileLoadListener loader) {
		this.mFileLoader = loader;
	}
}
