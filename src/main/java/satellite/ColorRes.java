package satellite;

import com.oplus.sos.R;

/**
 * Colour resources of the app (R.color), under the names that the code reads.
 */
public final class ColorRes {
    private ColorRes() {
    }

    public static final int ROUNDED_BACKGROUND = R.color.rounded_background;
    public static final int base_text = R.color.base_text;
    public static final int theme = R.color.theme;
    public static final int xiamo_blue53 = R.color.xiamo_blue53;
}
