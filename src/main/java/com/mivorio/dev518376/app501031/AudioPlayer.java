/*
 * Names the three states an audio player's playback can be in.
 */
package com.mivorio.dev518376.app501031;

public final class AudioPlayer {
    public enum PlaybackState {
        Playing,
        Paused,
        Stopped
    }
}
