package com.mivorio.dev518376.app501031;

/**
 * Stand-in for the ad service's configuration: only the placement the app asks for.
 */
public final class AdConfig {
    public enum Placement {
        CONTENT
    }
}
