/*
 * Process-wide holder for the one icon lookup. getInstance stays null until setInstnace installs
 * one.
 */
package com.mivavan.explorer.core.fs;

public abstract class IconMap {

	private static IconMap instance = null;
	
	protected IconMap() {
	}

	public static IconMap getInstance() {
		return instance;
	}
	
	public static void setInstnace(IconMap iconmap){
		instance = iconmap;
	}
	
	public abstract int getIcon(ExplorerEntry entry);
}
