package resources;

import com.oplus.sos.R;

/**
 * String resources of the SMS texts (R.string), under the names that the code reads. The default
 * prefix is the same prefix string as sms_prefix.
 */
public final class PrefStringRes {
    private PrefStringRes() {
    }

    public static final int DEFAULT_SMS_PREFIX = R.string.sms_prefix;
    public static final int sms_prefix = R.string.sms_prefix;
    public static final int sms_text_without_location = R.string.sms_text_without_location;
    public static final int withdrawal_link_name = R.string.withdrawal_link_name;
    public static final int withdrawal_consent_message = R.string.withdrawal_consent_message;
    public static final int person_info_protection = R.string.person_info_protection;
    public static final int personal_info_consent_message = R.string.personal_info_consent_message;
}
