package vg;

import com.oplus.sos.R;

/**
 * Dialog themes (R.style), under the names that the code reads.
 */
public final class DialogThemes {
    private DialogThemes() {
    }

    public static final int dialogTheme = R.style.dialog_theme;
}
