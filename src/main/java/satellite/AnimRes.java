package satellite;

import com.oplus.sos.R;

/**
 * Window animation styles of the app (R.style), under the names that the code reads.
 */
public final class AnimRes {
    private AnimRes() {
    }

    public static final int float_window_input = R.style.float_window_input;
}
