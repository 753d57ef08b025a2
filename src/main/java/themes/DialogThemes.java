package themes;

import com.oplus.sos.R;

/**
 * Dialog themes of the natural disaster settings screen (R.style).
 */
public final class DialogThemes {
    private DialogThemes() {
    }

    public static final int confirm_dialog = R.style.confirm_dialog;
    public static final int loading_dialog = R.style.loading_dialog;
    public static final int listDialog = R.style.Theme_Sos_Dialog_List;
}
