// Stand-in for Google Analytics' Tracker (play-services-analytics): keeps its settings; hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private boolean exceptionReporting;
    private boolean autoActivityTracking;
    private long sessionTimeout;
    private String screenName;

    public void enableExceptionReporting(boolean enable) {
        this.exceptionReporting = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        this.autoActivityTracking = enable;
    }

    public void setSessionTimeout(long sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Drops the hit, where the real Tracker queues it for dispatch to Google Analytics.
     */
    public void send(Map<String, String> params) {
    }
}
