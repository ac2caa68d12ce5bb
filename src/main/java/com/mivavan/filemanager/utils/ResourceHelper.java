/*
 * Small helpers that resolve theme attributes to resource ids, colours and dimensions, build a
 * spinner adapter from a string array resource, and scale a count by the one_dp dimension.
 */
package com.mivavan.filemanager.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.mivavan.filemanager.R;

public class ResourceHelper {

	public static int getThemeResourceId(Context context, int id) {
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { id });
		// An attribute the theme does not define resolves to R.color.transparent, so getThemeColor
		// and getThemeDimen look up that resource instead.
		int resId = a.getResourceId(0, R.color.transparent);
		a.recycle();
		return resId;
	}

	public static int getThemeColor(Context context, int id) {
		return context.getResources().getColor(getThemeResourceId(context, id));
	}

	public static float getThemeDimen(Context context, int id) {
		return context.getResources().getDimension(getThemeResourceId(context, id));
	}

	public static BaseAdapter createArrayAdapter(Context context, int resId) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
				resId, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	public static int getDimension(Context context, int onedpUnit) {
		// The compound multiplication runs in float and truncates back to int; for example, 3 ×
		// 1.5 px = 4.5 becomes 4.
		onedpUnit *= context.getResources().getDimension(R.dimen.one_dp);
		return onedpUnit;
	}
}
