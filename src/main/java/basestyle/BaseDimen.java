package basestyle;

import com.oplus.sos.R;

/**
 * Dimension resources of the input widgets (R.dimen), under the names that the code reads.
 */
public final class BaseDimen {
    private BaseDimen() {
    }

    public static final int input_padding_top = R.dimen.input_padding_top;
    public static final int input_padding_bottom = R.dimen.input_padding_bottom;
}
