package com.oplus.view;

import android.view.Window;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the vendor framework's window attribute manager: it keeps, per window, whether the
 * home and menu keys are to be ignored. The platform has no such attribute, so no key is blocked.
 */
public final class OplusWindowAttributesManager {
    private static final Map<Window, Integer> IGNORE_HOME_MENU_KEY_STATES = new WeakHashMap<>();

    private OplusWindowAttributesManager() {
    }

    public static void setIgnoreHomeMenuKeyState(Window window, int state) {
        synchronized (IGNORE_HOME_MENU_KEY_STATES) {
            IGNORE_HOME_MENU_KEY_STATES.put(window, state);
        }
    }

    /**
     * Whether the system back gesture is restricted on the window (1) or not (0). The platform has
     * no such attribute; callers also set the platform's gesture exclusion rects, which do the work.
     */
    public static void setBackGestureRestriction(Window window, int restriction) {
    }
}
