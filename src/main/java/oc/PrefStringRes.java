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

    // low battery, messages and location sharing
    public static final int op_sos_emergency_location_summary = R.string.op_sos_emergency_location_summary;

    // utilities

    // platform, work mode and services

    // earthquake warning

}
