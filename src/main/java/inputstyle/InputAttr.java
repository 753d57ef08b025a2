package inputstyle;

import com.oplus.sos.R;

/**
 * Theme attribute of the input preference's default style (R.attr), under the name that the code
 * reads.
 */
public final class InputAttr {
    private InputAttr() {
    }

    public static final int input_preference_style = R.attr.input_preference_style;
}
