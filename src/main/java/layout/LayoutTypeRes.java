package layout;

import com.oplus.sos.R;

/**
 * Layout types of the screen (R.integer), under the names that the code reads.
 */
public final class LayoutTypeRes {
    private LayoutTypeRes() {
    }

    public static final int defaultScreen = R.integer.default_screen;
    public static final int largeScreen = R.integer.large_screen;
}
