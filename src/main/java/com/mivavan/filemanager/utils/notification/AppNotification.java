/*
 * Describes one in-app notice: a preference flag marking it read, the text shown in a list, and
 * the action run when it is picked.
 */
package com.mivavan.filemanager.utils.notification;

import android.content.Context;

import com.mivavan.common.pref.MCBooleanPreference;

/**
 * Abstract Model to hold the notification
 */
public interface AppNotification {
	public MCBooleanPreference getShowPref(Context context);

	public String getMessage(Context context);

	public void excute(Context context);
}
