/*
 * Orders theme entries by theme name, ignoring case, for sorting theme lists.
 */
package com.mivavan.explorer.ui.theme;

import com.mivavan.common.theme.model.ThemeInfo;

import java.util.Comparator;

public class ThemeInfoSorter implements Comparator<ThemeInfo> {

	@Override
	public int compare(ThemeInfo lhs, ThemeInfo rhs) {
		return lhs.themeName.compareToIgnoreCase(rhs.themeName);
	}

	
	
}
