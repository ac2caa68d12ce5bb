/*
 * Static helpers that look up a view by id and give it an icon from the theme. The ActionBar
 * variants take the icon from getActionBarIconDrawable and the others from getActionIcon. The
 * Image variants replace an ImageView's image, while the Button variants set the icon as the left
 * compound drawable at its intrinsic size. The listView parameter is any root to search under, and
 * the Activity overload searches the activity's content instead.
 */
package com.mivavan.explorer.ui.factory;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mivavan.explorer.ui.theme.ExplorerTheme;

public class ThemeInflaterUtils {

	public static void setActionBarImageDrawable(ExplorerTheme theme, View listView , int resImageView, int resActionIcon) {
		((ImageView)listView.findViewById(resImageView)).setImageDrawable(theme.getActionBarIconDrawable(resActionIcon));
	}
	
	public static void setActionBarButtonDrawable(ExplorerTheme theme, View listView , int resImageView, int resActionIcon) {
		((Button)listView.findViewById(resImageView)).setCompoundDrawablesWithIntrinsicBounds(theme.getActionBarIconDrawable(resActionIcon), null, null, null);
	}
	
	public static void setActionImageDrawable(ExplorerTheme theme, View listView , int resImageView, int resActionIcon) {
		((ImageView)listView.findViewById(resImageView)).setImageDrawable(theme.getActionIcon(resActionIcon));
	}

	public static void setActionButtonDrawable(ExplorerTheme theme, View listView , int resImageView, int resActionIcon) {
		((Button)listView.findViewById(resImageView)).setCompoundDrawablesWithIntrinsicBounds(theme.getActionIcon(resActionIcon), null, null, null);
	}


	public static void setActionImageDrawable(ExplorerTheme theme, Activity activity , int resImageView, int resActionIcon) {
		((ImageView)activity.findViewById(resImageView)).setImageDrawable(theme.getActionIcon(resActionIcon));
	}
}
