package vg;

import com.oplus.sos.R;

/**
 * Themes of the vendor's dialogs (R.style): themeSosDialogAlert an alert dialog, themeSosDialogList a list dialog.
 */
public final class SosDialogThemes {
    private SosDialogThemes() {
    }

    public static final int themeSosDialogAlert = R.style.Theme_Sos_Dialog_Alert;
    public static final int themeSosDialogList = R.style.Theme_Sos_Dialog_List;
}
