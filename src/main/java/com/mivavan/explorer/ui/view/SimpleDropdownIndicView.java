/*
 * Shows a centered image in a clickable frame, optionally with a small dropdown arrow in its
 * bottom-right corner. setup must run before any setImage method, since it creates the image view
 * those methods change. The arrow's drawable comes from the view's tag, "dark" or "light", or from
 * the chosen theme when there is no tag.
 */
package com.mivavan.explorer.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.theme.ExplorerTheme;
import com.mivavan.explorer.ui.theme.ExplorerThemeManager;

public class SimpleDropdownIndicView extends FrameLayout {

	ImageView	mImage;
	
	public SimpleDropdownIndicView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setClickable(true);
	}

	/**
	 * Each call adds new child views without removing old ones, so calling it twice stacks images.
	 */
	public void setup(int drawableRes, boolean dropdown){
		LayoutParams lp;
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		mImage = new ImageView(getContext());
		mImage.setLayoutParams(lp);
		mImage.setImageResource(drawableRes);
		addView(mImage);

		if (dropdown) {
			ImageView dropdownIndic = new ImageView(getContext());
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			dropdownIndic.setLayoutParams(lp);
			// A tag other than "dark" or "light" leaves the arrow without an image.
			if (getTag() != null) {
				if (getTag().equals("dark"))
					dropdownIndic.setImageResource(R.drawable.dropdown_ic_dark);
				else if (getTag().equals("light")) {
					dropdownIndic.setImageResource(R.drawable.dropdown_ic_light);
				}
			} else {
				// The no-argument getInstance returns the singleton only if it was already created
				// through initializeInstance or getInstance(Context).
				ExplorerTheme theme = ExplorerThemeManager.getInstance().getChosenTheme();
				dropdownIndic.setImageResource(theme.getIconResId(R.attr.ab_dropdown_ico));
			}
			addView(dropdownIndic);
		}
	}

	/**
	 * A null scaleType keeps the image's current scale type; the same rule holds for the bitmap
	 * and resource variants.
	 */
	public void setImageDrawable(Drawable drawable, ScaleType  scaleType) {
		mImage.setImageDrawable(drawable);		
		if (scaleType != null) {
			mImage.setScaleType(scaleType);
		}
	}

	public void setImageBitmap(Bitmap bitmap, ScaleType  scaleType) {
		mImage.setImageBitmap(bitmap);		
		if (scaleType != null) {
			mImage.setScaleType(scaleType);
		}
	}

	public void setImageResource(int resId, ScaleType  scaleType) {
		mImage.setImageResource(resId);		
		if (scaleType != null) {
			mImage.setScaleType(scaleType);
		}
	}

}
