/*
 * Application subclass that picks the analytics backend at startup and forwards screen reports to
 * it. onCreate tries to create AnalyticProxyImpl by reflection and, if loading or constructing it
 * throws anything, falls back to the no-op DummyAnalytic. The chosen proxy is bound to this
 * application and kept in a static field shared by all instances. The SDK flags are evaluated
 * once, when the class is initialized.
 */
package com.mivavan.analytics;

import android.app.Application;
import android.os.Build;

public class AnalyticApp extends Application {
    static AnalyticProxy mProxy;
    public final static boolean API10 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;//10+
    public final static boolean API11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;//11+
    public final static boolean API14 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;//14+
    public final static boolean API16 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;//16+

    public final static boolean API17 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;//17+
    public final static boolean API18 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;//18+
    public final static boolean API19 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;//19+
    public final static boolean API21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;//21+


    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticProxy proxy = null;
        try {
            proxy = (AnalyticProxy) Class.forName("com.mivavan.analytics.AnalyticProxyImpl").newInstance();
        } catch (Throwable e) {
            proxy = new DummyAnalytic(this);
        }
        setAnalyticProxy(proxy);

        // Class.forName initializes AsyncTask here, on the thread running onCreate.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // failure to load AsyncTask is ignored
        }
    }

    public void sendScreen(Object o) {
        mProxy.sendScreen(o);
    }

    public void setAnalyticProxy(AnalyticProxy proxy) {
        if (proxy != null) {
            proxy.setApplication(this);
            mProxy = proxy;
        }
    }

}
