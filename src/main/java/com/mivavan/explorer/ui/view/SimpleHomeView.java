/*
 * Builds a clickable, horizontally centered row made of an optional back icon followed by a main
 * image. One setup takes an explicit back icon, and the other either picks the arrow from the
 * view's tag ("dark" or "light") or asks the chosen theme for it. The main image uses the theme's
 * custom action bar drawable when the theme enables it.
 */
package com.mivavan.explorer.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.theme.ExplorerTheme;
import com.mivavan.explorer.ui.theme.ExplorerThemeManager;

public class SimpleHomeView extends LinearLayout {

	public SimpleHomeView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
	}

	public SimpleHomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
	}

	/**
	 * Children are added left to right, so the back icon always comes before the main image.
	 */
	public void setup(int drawableRes, int back_ico) {
		LayoutParams lp;

		ImageView imgUp = new ImageView(getContext());
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgUp.setLayoutParams(lp);		
		imgUp.setImageResource(back_ico);
		addView(imgUp);

		ImageView image = new ImageView(getContext());
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		image.setLayoutParams(lp);		
		image.setImageResource(drawableRes);
		addView(image);
	}

	public void setup(int drawableRes, boolean showUp) {
		LayoutParams lp;
		if (showUp){
			ImageView imgUp = new ImageView(getContext());
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imgUp.setLayoutParams(lp);	
			
			// Any other tag value adds the back icon with no image set.
			if (getTag() != null) {
				if (getTag().equals("dark"))
					imgUp.setImageResource(R.drawable.ab_back_dark);
				else if (getTag().equals("light")) {
					imgUp.setImageResource(R.drawable.ab_back_light);
				}
			} else {
				// Relies on the theme manager singleton already existing, because the no-argument
				// getInstance does not create it.
				ExplorerTheme theme = ExplorerThemeManager.getInstance().getChosenTheme();
				imgUp.setImageResource(theme.getIconResId(R.attr.ab_back_ico));
			}
			addView(imgUp);
		}

		ImageView image = new ImageView(getContext());
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		image.setLayoutParams(lp);	
		
		ExplorerTheme theme = ExplorerThemeManager.getInstance().getChosenTheme();
		// With customActionBarIcon set, the resource id goes to the theme, which supplies the
		// drawable to show instead of the plain resource.
		if (theme.customActionBarIcon){
			image.setImageDrawable(theme.getActionBarIconDrawable(drawableRes));
		}
		else
			image.setImageResource(drawableRes);
		addView(image);
	}
}
