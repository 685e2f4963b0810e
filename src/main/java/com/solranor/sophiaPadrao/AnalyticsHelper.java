/*
 * Lazily creates Google Analytics trackers and caches them per TrackerType in one process-wide
 * instance; getInstance returns null until init has run.
 */
package com.solranor.sophiaPadrao;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.prima.AngloMedio.R;

import java.util.HashMap;

/** Hands out one Google Analytics tracker per type; init must run before getInstance. */
public class AnalyticsHelper {

    public enum TrackerType { APP }

    private static AnalyticsHelper instance;

    private final Context context;
    private final HashMap<TrackerType, Tracker> trackers = new HashMap<>();

    private AnalyticsHelper(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton never holds on to an activity.
            instance = new AnalyticsHelper(context.getApplicationContext());
        }
    }

    public static synchronized AnalyticsHelper getInstance() {
        return instance;
    }

    /**
     * Every type gets the same tracking id; the map only avoids building a new tracker on each
     * call.
     */
    public synchronized Tracker getTracker(TrackerType type) {
        Tracker tracker = trackers.get(type);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_trackingId));
            trackers.put(type, tracker);
        }
        return tracker;
    }
}
