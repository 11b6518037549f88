/*
 * Asks WallpaperManager whether this app may set a wallpaper, and answers false before API 24
 * without asking. It reaches the manager through MivorioApplication, so the Application's onCreate
 * must have run first.
 */
package com.mivorio.dev518376.app501031;

import android.app.WallpaperManager;
import android.os.Build;

public final class WallpaperSupport {
    /** True when this device has no wallpaper or does not let this app set one (API 24 and later). */
    public static boolean isDisabled() {
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (!manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed());
    }
}
