package satellite;

import com.oplus.sos.R;

/**
 * Preference screen XML resources of the app (R.xml), under the names that the code reads.
 */
public final class ResXml {
    private ResXml() {
    }

    // main settings screen and start
    public static final int sosHelperSettings = R.xml.sos_helper_settings;

    // settings screens, dialogs and view models
    public static final int sosSettings = R.xml.sos_settings;

    // low battery, messages and location sharing

    // utilities

    // platform, work mode and services

    // earthquake warning

}
