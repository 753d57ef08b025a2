package theme;

import com.oplus.sos.R;

/**
 * Colour resources (R.color), under the names that the code reads.
 */
public final class ColorRes {
    private ColorRes() {
    }

    public static final int coui_color_primary = R.color.coui_color_primary;

    // emergency call and its reports
    public static final int positiveButtonTextColor = R.color.positive_button_text_color;
}
