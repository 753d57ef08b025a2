package anim;

import com.oplus.sos.R;

/**
 * Animation resources of the app (R.anim), under the names that the code reads.
 */
public final class RAnim {
    private RAnim() {
    }

    public static final int close_enter = R.anim.close_enter;
    public static final int close_exit = R.anim.close_exit;
}
