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

    // low battery, messages and location sharing
    public static final int alarm_assistance_update_button = R.string.alarm_assistance_update_button;
    public static final int alarm_assistance_update_content = R.string.alarm_assistance_update_content;
    public static final int alarm_assistance_update_title = R.string.alarm_assistance_update_title;
    public static final int longtime_unused_text = R.string.longtime_unused_text;

    // utilities

    // platform, work mode and services

    // earthquake warning

}
