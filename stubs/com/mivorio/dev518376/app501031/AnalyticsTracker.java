package com.mivorio.dev518376.app501031;

import android.util.Log;

/**
 * Stand-in for the analytics service: it is not rebuilt here, so each event is only logged.
 */
public final class AnalyticsTracker {
    public static void trackEvent(String category, String action, String label) {
        Log.i("AnalyticsTracker", "event " + category + " / " + action + " / " + label);
    }

    public static void trackAction(String category, String action) {
        Log.i("AnalyticsTracker", "action " + category + " / " + action);
    }
}
