package satellite;

import com.oplus.sos.R;

/**
 * Style resources of the app (R.style), under the names that the code reads.
 */
public final class StyleRes {
    private StyleRes() {
    }

    public static final int numberPickerDialogTheme = R.style.Theme_Sos_Dialog_NumberPicker;
}
