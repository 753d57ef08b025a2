package widget;

import com.oplus.sos.R;

/**
 * Ids of the parts of the input row (R.id): f is its clear button.
 */
public final class ExtensionInstaller {
    private ExtensionInstaller() {
    }

    public static final int f = R.id.input_clear_button;
}
