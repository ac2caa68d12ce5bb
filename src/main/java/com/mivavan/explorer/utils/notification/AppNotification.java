/*
 * Contract for one notice: its text, its action, its read flag, and whether mark-all skips it.
 */
package com.mivavan.explorer.utils.notification;

import android.content.Context;

public interface AppNotification {

    void excute(Context context);

    String getMessage(Context context);

    MCBooleanPreference getShowPref(Context context);
    
    boolean mustRead();

}
