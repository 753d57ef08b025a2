package preference;

import com.oplus.sos.R;

/**
 * String resources of the auto-call settings (R.string): autoCallInputTitle is the title of the number input dialog.
 */
public final class PrefStringRes {
    private PrefStringRes() {
    }

    public static final int autoCallInputTitle = R.string.auto_call_input_title;
}
