package res;

import com.oplus.sos.R;

/**
 * Colour resources of the app (R.color), under the names that the code reads.
 */
public final class ColorRes {
    private ColorRes() {
    }

    public static final int text_disabled = R.color.text_disabled;
    public static final int title_text_enabled = R.color.title_text_enabled;

    // cloud sync
    public static final int neutral_button_text = R.color.neutral_button_text;
}
