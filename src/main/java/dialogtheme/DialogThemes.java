package dialogtheme;

import com.oplus.sos.R;

/**
 * Dialog themes (R.style) of the low-battery settings, under the names that the code reads.
 */
public final class DialogThemes {
    private DialogThemes() {
    }

    public static final int custom_alert_dialog = R.style.CustomAlertDialog;
}
