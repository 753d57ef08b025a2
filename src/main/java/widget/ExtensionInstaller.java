package widget;

import com.oplus.sos.R;

/**
 * Ids of the parts of the input row (R.id): inputClearButton is its clear button.
 */
public final class ExtensionInstaller {
    private ExtensionInstaller() {
    }

    public static final int inputClearButton = R.id.input_clear_button;
}
