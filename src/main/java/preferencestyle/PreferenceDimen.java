package preferencestyle;

import com.oplus.sos.R;

/**
 * Dimension resources of the preference widgets (R.dimen), under the names that the code reads.
 */
public final class PreferenceDimen {
    private PreferenceDimen() {
    }

    public static final int input_right_margin = R.dimen.input_right_margin;
    public static final int padding_top_with_text = R.dimen.padding_top_with_text;
    public static final int padding_bottom_with_text = R.dimen.padding_bottom_with_text;
}
