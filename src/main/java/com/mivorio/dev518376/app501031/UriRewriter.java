/*
 * Both methods return the Uri they are given unchanged, whatever the number.
 */
package com.mivorio.dev518376.app501031;

import android.net.Uri;

/**
 * Nothing in the app says what the numbers do to a link, so each link is handed on as it was given.
 */
public final class UriRewriter {
    public static Uri rewrite(Uri uri, int number) {
        return uri;
    }

    public static Uri toExternalUri(Uri uri) {
        return uri;
    }
}
