package theme;

import com.oplus.sos.R;

/**
 * Theme colours (R.color), under the names that the code reads.
 */
public final class ThemeColors {
    private ThemeColors() {
    }

    public static final int primary = R.color.sos_primary;
}
