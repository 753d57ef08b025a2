package earthquakeres;

import com.oplus.sos.R;

/**
 * View ids of the natural disaster statement page (R.id).
 */
public final class IdRes {
    private IdRes() {
    }

    public static final int appBarLayout = R.id.app_bar_layout;
    public static final int content = R.id.content;
    public static final int title = R.id.title;
    public static final int toolbar = R.id.toolbar;
}
