package com.garberex.appcompat.darkmode;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

/**
 * Stand-in for the vendor UI library's dark-mode helper: night mode is the context's
 * configuration in its night UI mode.
 */
public final class COUIDarkModeUtil {
    private COUIDarkModeUtil() {
    }

    public static boolean isNightMode(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Whether the system may force dark colours on the view. */
    public static void setForceDarkAllow(View view, boolean allow) {
        view.setForceDarkAllowed(allow);
    }
}
