package com.heytap.nearx.track;

/**
 * Stand-in for the vendor's second statistics SDK (com.heytap.nearx.track): hasInit tells whether
 * an app set it up; nothing in this app does.
 */
public final class NearxTrackHelper {
    public static boolean hasInit = false;

    private NearxTrackHelper() {
    }
}
