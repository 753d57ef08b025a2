package uikit;

import com.oplus.sos.R;

/**
 * Common strings of the emergency call screens (R.string), under the names that the code reads.
 */
public final class UiStrings {
    private UiStrings() {
    }

    public static final int cancel = R.string.cancel;
}
