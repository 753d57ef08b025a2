package w8;

import com.oplus.sos.R;

/**
 * Strings of the app-enable dialog (R.string), under the names that the code reads.
 */
public final class PlatformStrings {
    private PlatformStrings() {
    }

    public static final int enableDialogTitle = R.string.enable_dialog_title;
    public static final int appEnableTitle = R.string.app_enable_title;
    public static final int appEnableMessage = R.string.app_enable_message;
    public static final int enableButton = R.string.enable_button;
}
