/*
 * Starts the given intent from the given activity, with no checks of its own.
 */
package com.mivorio.dev518376.app501031;

import android.app.Activity;
import android.content.Intent;

public final class ActivityStarter {
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
