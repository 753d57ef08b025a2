package smstext;

import com.oplus.sos.R;

/**
 * String resources of the texts sent in satellite mode (R.string), under the names that
 * EmergencyWorkMode reads.
 */
public final class SmsStrings {
    private SmsStrings() {
    }

    public static final int LOCATION_SMS_PREFIX = R.string.location_sms_prefix;
    public static final int LONG_TIME_NO_USE_SMS_TEXT = R.string.long_time_no_use_sms_text;
}
