/*
 * Classifies links by scheme or by the asset prefix, and derives display strings and dial URIs
 * from them. Each method depends only on its input.
 */
package com.mivorio.dev518376.app501031;

import android.net.Uri;

public final class UriUtils {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /** A link to a screen of this app: the mivorio scheme. */
    public static boolean isMivorioUri(Uri uri) {
        return "mivorio".equals(uri.getScheme());
    }

    /** A page bundled with the app. */
    public static boolean isInternalUri(Uri uri) {
        return uri.toString().startsWith(ASSET_PREFIX);
    }

    public static String getDisplayUrl(Uri uri) {
        return uri.toString();
    }

    /** A bundled page's file name, e.g. "index.html" for file:///android_asset/Website646704/index.html. */
    public static String getInternalDisplayName(String displayUrl) {
        // With no slash in the string, lastIndexOf gives -1 and the whole string is returned.
        return displayUrl.substring(displayUrl.lastIndexOf('/') + 1);
    }

    /** The tel: URI of the link's number, as ACTION_DIAL takes it. */
    public static Uri getDialUri(Uri uri) {
        // Keeps the number and swaps the scheme, e.g. sms:5550100 gives tel:5550100.
        return Uri.fromParts("tel", uri.getSchemeSpecificPart(), null);
    }
}
