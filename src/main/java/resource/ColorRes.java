package resource;

import com.oplus.sos.R;

/**
 * Colour resources of the app (R.color), under the names that the code reads.
 */
public final class ColorRes {
    private ColorRes() {
    }

    public static final int white_1000_alpha = R.color.white_1000_alpha;
}
