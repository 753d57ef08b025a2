package earthquakeres;

import com.oplus.sos.R;

/**
 * Colour resources of the natural disaster statement page (R.color).
 */
public final class ColorRes {
    private ColorRes() {
    }

    public static final int linkColor = R.color.link_color;
}
