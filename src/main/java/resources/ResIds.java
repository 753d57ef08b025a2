package resources;

import com.oplus.sos.R;

/**
 * Integer resources of the app (R.integer): the current versions of the statements the user
 * agrees to, under the names that the code reads.
 */
public final class ResIds {
    private ResIds() {
    }

    public static final int alarmAssistanceVersion = R.integer.alarm_assistance_version;
    public static final int locationShareVersion = R.integer.location_share_version;
    public static final int earthquakeWarningVersion = R.integer.earthquake_warning_version;
}
