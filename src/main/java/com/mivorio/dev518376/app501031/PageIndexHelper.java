/*
 * Finds a screen's place in its own parent list by comparing fully qualified class names with
 * List.indexOf.
 */
package com.mivorio.dev518376.app501031;

import java.util.Arrays;

public final class PageIndexHelper {
    /** The screen's index in its getParentClassNamesArray(), or -1 when it is not listed there. */
    public static int getPageIndex(MivorioActivity activity) {
        return Arrays.asList(activity.getParentClassNamesArray()).indexOf(activity.getClass().getName());
    }
}
