package com.garberex.appcompat.panel;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the vendor UI library's navigation bar helper: reads the system navigation mode
 * (Settings.Secure "navigation_mode", 2 = gestures).
 */
public final class COUINavigationBarUtil {
    private static final int NAV_BAR_MODE_GESTURAL = 2;

    private COUINavigationBarUtil() {
    }

    public static boolean isGestureNavigation(Context context) {
        if (context == null) {
            return false;
        }
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0)
                == NAV_BAR_MODE_GESTURAL;
    }
}
