package app.satellite;

import com.oplus.sos.R;

/**
 * The end of the location part of a text sent in satellite mode (R.string), under the name that
 * EmergencyWorkMode reads.
 */
public final class SmsConstants {
    private SmsConstants() {
    }

    public static final int SMS_SUFFIX = R.string.sms_suffix;
}
