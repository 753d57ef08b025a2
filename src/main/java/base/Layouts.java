package base;

import com.oplus.sos.R;

/**
 * Layouts of the emergency call detail screen (R.layout), under the names that the code reads.
 */
public final class Layouts {
    private Layouts() {
    }

    public static final int activity_emergency_call_detail = R.layout.activity_emergency_call_detail;
    public static final int contact_number_item = R.layout.contact_number_item;
    public static final int embassy_numbers_item = R.layout.embassy_numbers_item;
    public static final int embassy_phone_item = R.layout.embassy_phone_item;
    public static final int emergency_number_item = R.layout.emergency_number_item;
    public static final int first_aid_item = R.layout.first_aid_item;
    public static final int section_header = R.layout.section_header;
}
