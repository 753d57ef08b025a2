package satellite;

import com.oplus.sos.R;

/**
 * String resources of the app (R.string), under the names that the code reads.
 */
public final class StringRes {
    private StringRes() {
    }

    // main settings screen and start

    // settings screens, dialogs and view models

    // low battery, messages and location sharing

    // utilities

    // platform, work mode and services
    public static final int copy = R.string.copy_toast;
    public static final int stopShareLocationConfirm = R.string.stop_share_location_confirm;
    public static final int stopShareLocationMessage = R.string.stop_share_location_message;
    public static final int stopShareLocationTitle = R.string.stop_share_location_title;

    // earthquake warning

}
