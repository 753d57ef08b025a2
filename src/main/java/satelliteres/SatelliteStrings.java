package satelliteres;

import com.oplus.sos.R;

/**
 * String resources of the satellite work mode (R.string), under the names that
 * SatelliteTTModeConfig reads.
 */
public final class SatelliteStrings {
    private SatelliteStrings() {
    }

    public static final int smsPrefix = R.string.sms_prefix;
}
