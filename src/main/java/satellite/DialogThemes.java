package satellite;

import com.oplus.sos.R;

/**
 * Dialog themes of the app (R.style): themeSosDialogInput is the theme of the dialog with a number input row.
 */
public final class DialogThemes {
    private DialogThemes() {
    }

    public static final int themeSosDialogInput = R.style.Theme_Sos_Dialog_Input;
}
