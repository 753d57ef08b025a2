package common;

import com.oplus.sos.R;

/**
 * View ids of the shared screen frame (R.id), under the names that the code reads.
 */
public final class IdRes {
    private IdRes() {
    }

    public static final int toolbar = R.id.toolbar;
    public static final int appBarLayout = R.id.appBarLayout;
    public static final int coordinatorLayout = R.id.coordinatorLayout;
    public static final int settings_activity = R.id.settings_activity;
}
