// Stand-in for Google Play services (a device service cannot be had here), under the names the app calls:
// GooglePlayServicesUtil. The stand-in services are always there.
package com.google.android.gms.common;

import android.content.Context;

public class e {
    /** isGooglePlayServicesAvailable: 0 is SUCCESS */
    public static int a(Context context) {
        return 0;
    }
}
