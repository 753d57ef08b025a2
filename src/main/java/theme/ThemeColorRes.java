package theme;

import com.oplus.sos.R;

/**
 * Theme colour resources of the app (R.color), under the names that the code reads.
 */
public final class ThemeColorRes {
    private ThemeColorRes() {
    }

    public static final int COLOR_THEME_TITLE_COLOR = R.color.theme_title_color;
}
