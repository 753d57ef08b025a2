package oc;

import com.oplus.sos.R;

/**
 * Preference string resources of the app (R.string), under the names that the code reads.
 */
public final class PrefStringRes {
    private PrefStringRes() {
    }

    // main settings screen and start

    // settings screens, dialogs and view models
    public static final int autoCallIntervalTitle = R.string.auto_call_interval_title;
    public static final int autoCallIntervalUnit = R.string.auto_call_interval_unit;
    public static final int emergencyNumberSelectMessage = R.string.emergency_number_select_message;
    public static final int emergencyNumberSelectTitle = R.string.emergency_number_select_title;
    public static final int manualInput = R.string.manual_input;

    // low battery, messages and location sharing

    // utilities

    // platform, work mode and services

    // earthquake warning

}
