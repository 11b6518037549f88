package com.mivorio.dev518376.app501031;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service: it is not rebuilt here, so the banner layout stays empty and the
 * request is only logged.
 */
public final class AdManager {
    public static void loadBanner(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
        Log.i("AdManager", "no ad service: " + placement + " banner left empty in " + activity.getClass().getSimpleName());
    }
}
