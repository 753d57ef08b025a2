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

    // emergency call and its reports
    public static final int defaultThumbColor = R.color.default_thumb_color;
    public static final int autoCallBackground = R.color.auto_call_background;
    public static final int autoCallTitleColor = R.color.auto_call_title_color;
    public static final int contactNameColor = R.color.contact_name_color;
}
