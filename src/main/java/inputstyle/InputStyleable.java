package inputstyle;

import com.oplus.sos.R;

/**
 * Styleable attributes of the input preference (R.styleable), under the names that the code reads.
 */
public final class InputStyleable {
    private InputStyleable() {
    }

    public static final int[] input_preference = R.styleable.input_preference;
    public static final int input_preference_content = R.styleable.input_preference_content;
}
