package pg;

import com.oplus.sos.R;

/**
 * Animation resources of the app (R.anim) for activity transitions in a free-form window, under
 * the names that the code reads.
 */
public final class RAnim {
    private RAnim() {
    }

    public static final int openEnter = R.anim.open_enter;
    public static final int openExit = R.anim.open_exit;
    public static final int closeEnter = R.anim.close_enter;
    public static final int closeExit = R.anim.close_exit;
}
