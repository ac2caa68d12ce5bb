/*
 * Answers TrialHelperView's trial questions from the application licence check and LicenceUtil's
 * stored trial date. Only the first getInstance call sets the context; later calls return the same
 * instance whatever context they pass.
 */
package com.mivavan.explorer.utils;

import android.content.Context;

import com.mivavan.common.trialhelper.TrialHelperView;
import com.mivavan.explorer.ExplorerApplication;

public class AppTrialHelper implements TrialHelperView.TrialHelper {

    private static AppTrialHelper instance = null;
    private Context mContext;

    static public AppTrialHelper getInstance(Context c) {
        if (instance == null) {
            instance = new AppTrialHelper();
            instance.mContext = c;
        }
        return instance;
    }

    private AppTrialHelper() {
    }

    @Override
    public boolean alwaysShowGoProView() {
        return false;
    }

    @Override
    public boolean isTrial() {
        return ExplorerApplication.isInvalidLicense(mContext);
    }

    @Override
    public boolean isExpire(Context context) {
        // The stored trial date is only consulted when the licence is invalid, so a licensed
        // install is never reported as expired.
        return isTrial() && LicenceUtil.isExpire(context);
    }

    @Override
    public long timeRemain(Context context) {
        return LicenceUtil.timeRemain(context);
    }

    @Override
    public String getProPackage() {
        return "com.mivavan.explorerpro2";
    }

}
