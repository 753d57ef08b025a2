package res;

import com.oplus.sos.R;

/**
 * Preference string resources of the app (R.string), under the names that the code reads.
 */
public final class PrefStringRes {
    private PrefStringRes() {
    }

    // main settings screen and start

    // settings screens, dialogs and view models
    public static final int dialogMessage = R.string.dialog_message;
    public static final int dialogTitle = R.string.dialog_title;
    public static final int linkFirst = R.string.link_first;
    public static final int linkFormat = R.string.link_format;
    public static final int linkSecond = R.string.link_second;

    // low battery, messages and location sharing

    // utilities

    // platform, work mode and services

    // earthquake warning

}
