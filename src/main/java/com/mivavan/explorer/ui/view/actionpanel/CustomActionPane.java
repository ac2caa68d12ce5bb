/*
 * Shows a popup panel of item views beside an anchor view, styled by the theme from a
 * ThemedContext. The constructor inflates the panel layout, lets the theme style its item holder,
 * and sets it as the window content; setView then appends items. show places the panel over or
 * under the anchor, whichever side has more room, keeps it inside the screen width, caps its
 * height to the available space, and picks a matching animation.
 */
package com.mivavan.explorer.ui.view.actionpanel;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.theme.ExplorerTheme;
import com.mivavan.explorer.ui.theme.ExplorerTheme.KIND;
import com.mivavan.explorer.ui.theme.ThemedContext;

public class CustomActionPane extends PopupWindows {

	protected View mRootView;
	protected LayoutInflater mInflater;
	protected ExplorerTheme mTheme;
	protected LinearLayout mItemHolder;

	public CustomActionPane(ThemedContext themedContext) {
		super(themedContext.mContext);
		mTheme = themedContext.mTheme;
		setBackgroundDrawable(themedContext.getResources().getDrawable(
				R.drawable.actionpane_shadow));

		mInflater = LayoutInflater.from(themedContext.getContext());
		mRootView = mInflater.inflate(R.layout.action_panel, null);
		mItemHolder = (LinearLayout) mRootView
				.findViewById(R.id.layout_item_holder);
		mRootView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		mTheme.setup(mItemHolder, KIND.ACTION_PANEL);
		super.setContentView(mRootView);
	}

	public void setView(View view) {
		mItemHolder.addView(view);
	}

	public void show(View anchor) {
		show(anchor, null);
	}

	/**
	 * padding widens the anchor rectangle on each side before placement, so a Rect(0, 10, 0, 10)
	 * shifts the panel 10 pixels farther above or below the anchor.
	 */
	public void show(View anchor, Rect padding) {
		preShow();
		int xPos, yPos;

		// Location of the anchor view on the screen
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		// Rect of anchor view
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		if (padding != null) {
			anchorRect.top -= padding.top;
			anchorRect.right += padding.right;
			anchorRect.bottom += padding.bottom;
			anchorRect.left -= padding.left;
		}

		// Measure the content view
		mRootView.measure(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		int rootHeight = mRootView.getMeasuredHeight();
		int rootWidth = mRootView.getMeasuredWidth();

		// Calculate whether the panel should be placed at Right / Left
		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();

		// When the panel would run past the right edge, its right edge lines up with the anchor's.
		// Screen 720, anchor left 600 and width 100, panel width 300: 900 > 720, so xPos = 600 -
		// 200 = 400.
		if ((anchorRect.left + rootWidth) > screenWidth) {
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
		} else {
			xPos = anchorRect.left;
		}

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		// Ties go below. Screen 1280 with the anchor spanning 1000 to 1100 gives 1000 above and
		// 180 below, so the panel opens above.
		boolean onTop = dyTop > dyBottom;

		if (onTop) {
			// If the panel is too tall for the space above, y is the screen top and both the root
			// and the window are capped to the space above the anchor.
			if (rootHeight > dyTop) {
				// Since dyTop equals anchorRect.top, this always sets yPos to 0. In the example, a
				// 1200-pixel panel starts at 0 and is capped at 1000, while a 400-pixel panel goes
				// at 1000 - 400 = 600.
				yPos = anchorRect.top - dyTop;
				LayoutParams l = mRootView.getLayoutParams();
				l.height = dyTop;
				mWindow.setHeight(dyTop);
			} else {
				yPos = anchorRect.top - rootHeight;
			}
			mWindow.setAnimationStyle(R.style.ActionPanelRaiseUp);
		} else {
			// Below the anchor, the top edge always sits on the anchor's bottom, and only the
			// height is capped when the panel would overflow.
			yPos = anchorRect.bottom;
			if (rootHeight > dyBottom) {
				LayoutParams l = mRootView.getLayoutParams();
				l.height = dyBottom;
				mWindow.setHeight(dyBottom);
			}

			mWindow.setAnimationStyle(R.style.ActionPanelDropdown);
		}

		// afterShow runs after the height and animation are set and before the window is shown at
		// the computed position.
		afterShow();
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

	}

}
