package com.heytap.nearx.track;

/** Stand-in for the second statistics SDK's per-app context. */
public final class TrackContext {
    private final int appId;

    private TrackContext(int appId) {
        this.appId = appId;
    }

    public static TrackContext get(int appId) {
        return new TrackContext(appId);
    }

    public int getAppId() {
        return appId;
    }
}
