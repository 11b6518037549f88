/*
 * Two fixed false answers that steer callers away from the helper-app path for setting a picture.
 */
package com.mivorio.dev518376.app501031;

import android.app.Activity;

/**
 * The "set picture as" fallbacks. This app names no helper app, so the platform's chooser is used
 * where it exists, there is nothing to download, and the callers set the wallpaper themselves.
 */
public final class HelperApp {
    public static boolean prefersChooser() {
        return false;
    }

    public static boolean needsDownload() {
        return false;
    }

    /** Nothing to install: needsDownload() is never true. */
    public static void install(Activity activity) {
    }
}
