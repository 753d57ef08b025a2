package vg;

import com.oplus.sos.R;

/**
 * Themes of the vendor's dialogs (R.style): f an alert dialog, g a list dialog.
 */
public final class SosDialogThemes {
    private SosDialogThemes() {
    }

    public static final int f = R.style.Theme_Sos_Dialog_Alert;
    public static final int g = R.style.Theme_Sos_Dialog_List;
}
