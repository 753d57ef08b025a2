package com.oplus.screenshot;

/**
 * Stand-in for the vendor framework's screenshot manager (system service "color_screenshot"):
 * it keeps whether screenshots are allowed.
 */
public class OplusScreenshotManager {
    private volatile boolean screenshotEnabled = true;

    public void setScreenshotEnabled(boolean enabled) {
        screenshotEnabled = enabled;
    }
}
