package satellite;

import com.oplus.sos.R;

/**
 * Dimension resources of the app (R.dimen), under the names that the code reads.
 */
public final class DimenRes {
    private DimenRes() {
    }

    // main settings screen and start

    // settings screens, dialogs and view models

    // low battery, messages and location sharing
    public static final int input_text_size = R.dimen.input_text_size;

    // utilities

    // platform, work mode and services

    // earthquake warning

}
