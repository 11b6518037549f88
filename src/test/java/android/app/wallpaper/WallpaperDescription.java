package android.app.wallpaper;

/**
 * Host fix, tests only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in
 * its method signatures, and SDK 35 has none, so WallpaperManager could not load at all. This empty
 * class lets it load; nothing in the app or the tests uses it.
 */
public final class WallpaperDescription {
}
