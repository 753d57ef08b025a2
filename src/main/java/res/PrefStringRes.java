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

    // utilities
    public static final int removableText = R.string.removable_text;
    public static final int saveFailed = R.string.save_failed;
    public static final int savedToDirectory = R.string.saved_to_directory;
    public static final int saveSuccess = R.string.save_success;
    public static final int openAction = R.string.open_action;
    public static final int activity_not_found = R.string.activity_not_found;

    // platform, work mode and services

    // earthquake warning

}
