package com.oplus.wrapper.app;

/**
 * Stand-in for the vendor addon wrapper of ActivityManager: the foreground user comes from the
 * platform.
 */
public final class ActivityManager {
    private ActivityManager() {
    }

    public static int getCurrentUser() {
        return android.app.ActivityManager.getCurrentUser();
    }
}
