package satellite;

import com.oplus.sos.R;

/**
 * Layout resources of the app (R.layout), under the names that the code reads.
 */
public final class LayoutRes {
    private LayoutRes() {
    }

    // main settings screen and start

    // settings screens, dialogs and view models

    // low battery, messages and location sharing

    // utilities

    // platform, work mode and services

    // earthquake warning

}
