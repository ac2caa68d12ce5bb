/*
 * Turns this app's own manifest components on or off and reports their state through
 * PackageManager, using a ComponentName built from the context and class. A null context or class
 * makes the setters do nothing and the query return false.
 */
package com.mivavan.explorer.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ComponentUtil {
    /**
     * Defaults to DONT_KILL_APP so the app process keeps running after the change.
     */
    public static void disableComponent(Context context, Class cls) {
        disableComponent(context, cls, PackageManager.DONT_KILL_APP);
    }

    public static void disableComponent(Context context, Class cls, int flags) {
        if (context != null && cls != null) {
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, cls),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, flags);
        }
    }

    public static void enableComponent(Context context, Class cls) {
        enableComponent(context, cls, PackageManager.DONT_KILL_APP);
    }

    public static void enableComponent(Context context, Class cls, int flags) {
        if (context != null && cls != null) {
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, cls),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, flags);
        }
    }

    public static boolean isComponentEnabled(Context context, Class cls) {
        if (context == null || cls == null) {
            return false;
        }
        int state = context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, cls));
        // Any state other than an explicit disable counts as enabled, so a component left at its
        // manifest default reads true.
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }
}
