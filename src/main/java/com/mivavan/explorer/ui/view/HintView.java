/*
 * Shows a full-screen hint popup plus a separate small window holding a cling image centred on a
 * given view. show places the hint text on the side of the screen away from the view, then adds
 * the image window over the view. The close button removes the image window and then dismisses the
 * popup, so show must have run before the button is tapped.
 */
package com.mivavan.explorer.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.view.actionpanel.PopupWindows;
import com.mivavan.explorer.utils.DeviceUtils;
import com.mivavan.explorer.utils.ResourceHelper;

public class HintView extends PopupWindows {

	ImageView mCling;
	private LinearLayout mRootView;

	public HintView(Context context) {
		super(context);
		LayoutInflater inflater = ResourceHelper.getInflater(context);

		mRootView = (LinearLayout) inflater.inflate(R.layout.view_cling_hint,
				null);
		// The image window must be removed here, because dismiss closes only the popup.
		mRootView.findViewById(R.id.btn_close_cling).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mWindowManager.removeView(mCling);
						dismiss();
					}
				});
		setContentView(mRootView);
	}

	public void show(View item, String text) {

		int[] itemXY = new int[2];
		item.getLocationOnScreen(itemXY);

		// itemXY now holds the item's centre on the screen.
		itemXY[0] += (item.getMeasuredWidth() / 2);
		itemXY[1] += (item.getMeasuredHeight() / 2);

		// anchorXY keeps the item's centre for the side choice, while itemXY becomes the image's
		// top-left corner.
		int[] anchorXY = new int[] { itemXY[0], itemXY[1] };
		Drawable cling = mContext.getResources().getDrawable(R.drawable.cling);
		// Offsetting by half the image size centres the image on the item; for example, centre
		// (300, 800) with a 100x100 image gives top-left (250, 750).
		itemXY[0] -= (cling.getIntrinsicWidth() / 2);
		itemXY[1] -= (cling.getIntrinsicHeight() / 2);

		mCling = new ImageView(mContext);
		mCling.setImageDrawable(cling);

		int gravity;

		Point size = DeviceUtils.getScreenSize(mContext);
		// An item in the right half gets the text aligned left, and one in the left half gets it
		// aligned right.
		gravity = (anchorXY[0] > size.x / 2) ? Gravity.LEFT : Gravity.RIGHT;

		if (!TextUtils.isEmpty(text)) {
			TextView textView = ((TextView) mRootView
					.findViewById(R.id.text_cling_hint));
			textView.setGravity(gravity);
			textView.setText(text);
		}

		// An item in the lower half puts the text at the top, and one in the upper half puts it at
		// the bottom.
		gravity |= (anchorXY[1] > size.y / 2) ? Gravity.TOP : Gravity.BOTTOM;

		mRootView.setGravity(gravity);
		preShow();

		mWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		mWindow.setHeight(WindowManager.LayoutParams.FILL_PARENT);
		mWindow.showAtLocation(item, Gravity.NO_GRAVITY, 50, 0);

		// The image goes into its own non-focusable sub-panel window. It is placed at absolute
		// screen coordinates from the top-left and tied to the item's window token, so it sits
		// above the full-screen popup at the item's position.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				cling.getIntrinsicWidth(), cling.getIntrinsicHeight(),
				itemXY[0], itemXY[1], WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.token = item.getWindowToken();
		lp.setTitle("HINT");

		mWindowManager.addView(mCling, lp);
	}
}
