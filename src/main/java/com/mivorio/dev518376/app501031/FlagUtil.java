/*
 * Tests whether bit 8 is set in the given flags.
 */
package com.mivorio.dev518376.app501031;

public final class FlagUtil {
    public static boolean isFlagSet(int flags) {
        return (flags & 8) != 0;
    }
}
