package com.heytap.cloudkit.libsync.io.limit;

/** Stand-in for the sync SDK's transfer speed limiter: keeps the share of bandwidth the app allowed (0 is no limit). */
public final class CloudSpeedLimitController {
    private static final CloudSpeedLimitController INSTANCE = new CloudSpeedLimitController();
    private volatile double appLimitPercent;

    private CloudSpeedLimitController() {
    }

    public static CloudSpeedLimitController getInstance() {
        return INSTANCE;
    }

    public void setAppSpeedLimiter(double limitPercent) {
        appLimitPercent = limitPercent;
    }

    public void cancelAppSpeedLimiter() {
        appLimitPercent = 0;
    }
}
