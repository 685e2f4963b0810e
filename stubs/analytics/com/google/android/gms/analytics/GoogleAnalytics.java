/*
 * STAND-IN for Google Analytics (play-services-analytics), whose implementation is not served
 * here. It only hands out Tracker stand-ins; nothing is recorded or sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /**
     * Context ignored here; the library uses it for setup.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
