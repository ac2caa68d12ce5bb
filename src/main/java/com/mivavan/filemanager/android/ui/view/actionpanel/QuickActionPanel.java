/*
 * Shows a popup list of titled, optionally iconed actions next to an anchor view and reports which
 * action was tapped. Items are appended with addActionItem, and each one remembers its insertion
 * index. show measures the content and places it left- or right-aligned with the anchor, above or
 * below it depending on which side has more room, and caps the height to fit. While the popup is
 * open, the anchor gets a highlight colour that the dismiss listener puts back. mContext, mWindow
 * and mWindowManager are inherited from PopupWindows.
 */
package com.mivavan.filemanager.android.ui.view.actionpanel;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivavan.filemanager.R;
import com.mivavan.filemanager.utils.ResourceHelper;

import vn.lmchanh.lib.drawable.SizedDrawable;

public class QuickActionPanel extends PopupWindows {

	private LinearLayout mItemHolder;
	/**
	 * Count of added items; each new item's click index is this value before it is incremented.
	 */
	private int mChildCount = 0;

	private OnActionItemClickListener mListener;
	private LayoutInflater inflater;
	private int iconSize;
	private View mRootView;

	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}

	public QuickActionPanel(Context context) {
		super(context);

		iconSize = (int) context.getResources().getDimension(R.dimen.thumb_size_small);

		inflater = LayoutInflater.from(context);

		setBackgroundDrawable(new ColorDrawable(ResourceHelper.getThemeColor(mContext, R.attr.mainBackground)));

		mRootView = inflater.inflate(R.layout.action_panel, null);
		mItemHolder = (LinearLayout) mRootView.findViewById(R.id.layout_item_holder);

		// Explicit layout params are set here so that show can later read them back and lower
		// their height.
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(mRootView);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void addActionItem(ActionItem action) {
		TextView item = (TextView) inflater.inflate(R.layout.action_panel_item, null);
		if (action.getIcon() != null) {
			Drawable icon = new SizedDrawable(action.getIcon(), iconSize, iconSize);
			item.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		}
		item.setText(action.getTitle());

		// The index is captured per item, so the first added item reports 0, the second 1, and so
		// on.
		final int pos = mChildCount;
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is called without a null check, so it must be set before the panel
				// is shown.
				mListener.onItemClick(pos);
				dismiss();
			}
		});

		mItemHolder.addView(item);
		mChildCount++;
	}

	public void show(final View anchor) {
		preShow();

		int xPos, yPos;

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		final Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = mRootView.getMeasuredHeight();
		int rootWidth = mRootView.getMeasuredWidth();

		@SuppressWarnings("deprecation")
		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		@SuppressWarnings("deprecation")
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();

		// Right-overflow example: the screen is 1080 wide, the anchor starts at 900 and is 100
		// wide, and the panel is 300 wide; 900 + 300 > 1080, so xPos = 900 - 200 = 700 and the
		// panel's right edge meets the anchor's at 1000.
		if ((anchorRect.left + rootWidth) > screenWidth) {
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
		} else {
			xPos = anchorRect.left;
		}

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		// A tie places the panel below. Example: on a 1920-high screen, an anchor spanning 1500 to
		// 1600 leaves 1500 above and 320 below, so a 400-high panel goes above at yPos 1100.
		boolean onTop = (dyTop > dyBottom) ? true : false;

		if (onTop) {
			// If the panel is taller than the room above, it ends at the anchor's top and its
			// height is capped at dyTop minus the anchor height.
			if (rootHeight > dyTop) {
				yPos = anchor.getHeight();

				ViewGroup.LayoutParams params = mRootView.getLayoutParams();
				params.height = dyTop - anchor.getHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			// Below the anchor, a panel that is too tall keeps its top at the anchor's bottom and
			// has its height cut to the remaining room.
			yPos = anchorRect.bottom;

			if (rootHeight > dyBottom) {
				ViewGroup.LayoutParams l = mRootView.getLayoutParams();
				l.height = dyBottom;
			}
		}
		
		// The current background is captured before it is replaced, so the dismiss listener can
		// restore it exactly.
		final Drawable saved = anchor.getBackground();
		anchor.setBackgroundColor(ResourceHelper.getThemeColor(mContext, R.attr.actionpanelBackground));
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onDismiss() {
				anchor.setBackgroundDrawable(saved);
			}
		});

		mWindow.setAnimationStyle(R.style.ActionPanelDropdown);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
}
