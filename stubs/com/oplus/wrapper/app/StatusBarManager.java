package com.oplus.wrapper.app;

/**
 * Stand-in for the vendor addon wrapper of StatusBarManager: it hands the disable flags to the
 * platform status bar manager it wraps.
 */
public class StatusBarManager {
    private final android.app.StatusBarManager statusBarManager;

    public StatusBarManager(android.app.StatusBarManager statusBarManager) {
        this.statusBarManager = statusBarManager;
    }

    public void disable(int what) {
        statusBarManager.disable(what);
    }
}
