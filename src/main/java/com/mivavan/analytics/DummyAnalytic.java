/*
 * No-op proxy used by AnalyticApp when the real implementation cannot be loaded; every report and
 * setApplication call is accepted and discarded, so callers need no null checks.
 */
package com.mivavan.analytics;

import android.app.Application;

class DummyAnalytic implements AnalyticProxy {
    final AnalyticApp app;

    DummyAnalytic(AnalyticApp app) {
        this.app = app;
    }

    @Override
    public void sendEvent(String category, String action, String label) {

    }

    @Override
    public void sendException(String msg, boolean fatal) {

    }

    @Override
    public void sendScreen(Object screen) {

    }

    @Override
    public void sendSocial(String network, String action, String targetUrl) {

    }

    @Override
    public void setApplication(Application app) {

    }
}
