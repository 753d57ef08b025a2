package com.oplus.flexiblewindow;

import android.app.Activity;
import android.app.WindowConfiguration;

/**
 * Stand-in for the vendor framework's flexible (free-form) window manager: the state comes from
 * the activity's windowing mode, 1 for a free-form window and 0 otherwise.
 */
public final class FlexibleWindowManager {
    private static final FlexibleWindowManager INSTANCE = new FlexibleWindowManager();

    private FlexibleWindowManager() {
    }

    public static FlexibleWindowManager getInstance() {
        return INSTANCE;
    }

    public int getFlexibleWindowState(Activity activity) {
        int windowingMode = activity.getResources().getConfiguration().windowConfiguration.getWindowingMode();
        return windowingMode == WindowConfiguration.WINDOWING_MODE_FREEFORM ? 1 : 0;
    }
}
