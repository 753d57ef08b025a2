package app.res;

import com.oplus.sos.R;

/**
 * String resources of the satellite entry on the emergency call screen (R.string), under the
 * names that SatellitePrefBean reads.
 */
public final class SmsStrings {
    private SmsStrings() {
    }

    public static final int TITLE_RES = R.string.title_res;
    public static final int SUMMARY_RES = R.string.summary_res;
}
