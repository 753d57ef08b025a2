package pg;

import com.oplus.sos.R;

/**
 * Theme attributes of the dialogs (R.attr), under the names that the code reads.
 */
public final class StyleAttrs {
    private StyleAttrs() {
    }

    public static final int dialogStyle = R.attr.dialog_style;
    public static final int dialogStyleAttr = R.attr.dialog_style_attr;
}
