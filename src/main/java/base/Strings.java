package base;

import com.oplus.sos.R;

/**
 * Strings of the emergency call detail screen (R.string), under the names that the code reads.
 */
public final class Strings {
    private Strings() {
    }

    public static final int contacts_section_title = R.string.contacts_section_title;
    public static final int embassy_section_title = R.string.embassy_section_title;
    public static final int emergency_dialer = R.string.emergency_dialer;
    public static final int emergency_numbers_section_title = R.string.emergency_numbers_section_title;
    public static final int permission_denied_tips = R.string.permission_denied_tips;
}
