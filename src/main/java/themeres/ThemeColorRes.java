package themeres;

import com.oplus.sos.R;

/**
 * Theme colour resources of the app (R.color), under the names that the code reads.
 */
public final class ThemeColorRes {
    private ThemeColorRes() {
    }

    public static final int link_color = R.color.link_color;
}
