/*
 * Polls ten times, each time sleeping 100 ms and then running the main looper's queued tasks,
 * about one second in all.
 */
package com.mivorio.dev518376.app501031;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Images are decoded on background threads: let them finish, then run what they posted. */
final class Waits {
    static void forImages() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
