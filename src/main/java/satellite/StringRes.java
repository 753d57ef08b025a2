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

    // earthquake warning

}
