package com.oplus.compat.app;

import android.app.StatusBarManager;
import android.content.Context;

import legacyaddon.AddonApiException;
import legacyaddon.LegacyAddonInitializer;

/**
 * Stand-in for the vendor compat library's static StatusBarManager calls: the disable flags go to
 * the platform status bar service of the application context.
 */
public final class StatusBarManagerNative {
    private StatusBarManagerNative() {
    }

    public static void disable(int what) throws AddonApiException {
        StatusBarManager statusBarManager = (StatusBarManager) LegacyAddonInitializer.requireContext()
                .getSystemService(Context.STATUS_BAR_SERVICE);
        if (statusBarManager == null) {
            throw new AddonApiException("no status bar service");
        }
        statusBarManager.disable(what);
    }
}
