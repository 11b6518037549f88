/*
 * Turns links into started screens. A mivorio link is matched against the app's own activity list
 * and opened with its path as the page extra, and other URLs go to a browser. createSmsIntent only
 * builds the intent, and the caller starts it.
 */
package com.mivorio.dev518376.app501031;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class ExternalLauncher {
    /**
     * Opens the screen that a link such as mivorio://Website646704/index.html names: its host is the
     * simple name of one of the activity_000_classes, its path (if any) the page that screen shows.
     * False when the link names none of them.
     */
    public static boolean openMivorioUri(Activity activity, Uri uri) {
        for (String className : activity.getResources().getStringArray(R.array.activity_000_classes)) {
            // Matching on "." plus the host needs the whole simple name: host Website646704
            // matches a.b.Website646704 but not a.b.XWebsite646704.
            if (className.endsWith("." + uri.getHost())) {
                Intent intent = new Intent().setClassName(activity, className);
                intent.putExtra("com.mivorio.dev518376.app501031.NAVIGATION_PAGE", uri.getPath());
                activity.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /** smsto: links go to a messaging app with ACTION_SENDTO, sms: links with ACTION_VIEW. */
    public static Intent createSmsIntent(Uri uri, String scheme) {
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /** Throws ActivityNotFoundException when no browser takes the URL. */
    public static void openInBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE));
    }
}
