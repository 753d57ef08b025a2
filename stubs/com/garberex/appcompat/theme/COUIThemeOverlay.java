package com.garberex.appcompat.theme;

import android.content.Context;

/**
 * Stand-in for the vendor UI library's theme overlay, which lays the user's system accent
 * colours over an activity's theme. This build has no such overlays: the app's theme stands.
 */
public final class COUIThemeOverlay {
    private static final COUIThemeOverlay INSTANCE = new COUIThemeOverlay();

    private COUIThemeOverlay() {
    }

    public static COUIThemeOverlay getInstance() {
        return INSTANCE;
    }

    public void applyThemeOverlays(Context context) {
    }
}
