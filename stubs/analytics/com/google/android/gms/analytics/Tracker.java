/*
 * STAND-IN for Google Analytics' Tracker (play-services-analytics is not served with its
 * implementation). It keeps the settings the app makes and sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {

    private final String trackingId;
    private boolean autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Only stored here; the library auto-sends activity screen views.
     */
    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }
}
