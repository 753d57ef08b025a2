package earthquake.warning2;

import android.app.Activity;

/**
 * Lets the earthquake warning screen be seen on a locked phone: attached to the resumed warning
 * activity, it shows the activity above the lock screen and turns the screen on.
 */
public final class WgsToGcjConverter {
    private WgsToGcjConverter() {
    }

    public static void attach(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.setShowWhenLocked(true);
        activity.setTurnScreenOn(true);
    }
}
