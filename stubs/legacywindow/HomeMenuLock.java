package legacywindow;

import android.view.WindowManager;

/**
 * Stand-in for the vendor's legacy compat SDK window flags that make a window ignore the home and
 * menu keys. The platform's layout params have no such flag, so applying them changes nothing.
 */
public final class HomeMenuLock {
    private HomeMenuLock() {
    }

    public static final class Flags {
        public static final int UNLOCKED = 0;
        public static final int LOCKED = 1;

        private Flags() {
        }

        public static void applyFlags(WindowManager.LayoutParams layoutParams, int flags) {
            // No platform attribute carries the lock; the window keeps its own key handling.
        }
    }
}
