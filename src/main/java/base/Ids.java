/*
 * Maps the view id names the detail screen reads onto R.id values. Each field copies one id, so a
 * view id renamed in a layout also needs its field here, else this class no longer compiles.
 */
package base;

import com.oplus.sos.R;

/**
 * View ids of the emergency call detail screen (R.id), under the names that the code reads.
 */
public final class Ids {
    /**
     * Constants only; never instantiated.
     */
    private Ids() {
    }

    public static final int cancel_button = R.id.cancel_button;
    public static final int contacts_container = R.id.contacts_container;
    public static final int coordinator_layout = R.id.coordinator_layout;
    public static final int current_number = R.id.current_number;
    public static final int dialer_floating_button = R.id.dialer_floating_button;
    /**
     * Five embassy_ fields follow, sorted by name like the rest of this class.
     */
    public static final int embassy_container = R.id.embassy_container;
    public static final int embassy_divider = R.id.embassy_divider;
    public static final int embassy_numbers_text = R.id.embassy_numbers_text;
    public static final int embassy_phone_number = R.id.embassy_phone_number;
    public static final int embassy_phone_number_text = R.id.embassy_phone_number_text;
    public static final int emergency_numbers_container = R.id.emergency_numbers_container;
    public static final int first_aid_container = R.id.first_aid_container;
    /**
     * The six item_ fields share one prefix: icon, call icon, divider, name, number and number
     * label.
     */
    public static final int item_call_icon = R.id.item_call_icon;
    public static final int item_divider = R.id.item_divider;
    public static final int item_icon = R.id.item_icon;
    public static final int item_name = R.id.item_name;
    public static final int item_number = R.id.item_number;
    public static final int item_number_label = R.id.item_number_label;
    public static final int numbers_root = R.id.numbers_root;
    public static final int satellite_tip_container = R.id.satellite_tip_container;
    public static final int section_title = R.id.section_title;
    /**
     * Three slide_to_call ids: the plain one, its _content form and its _embassy form.
     */
    public static final int slide_to_call = R.id.slide_to_call;
    public static final int slide_to_call_content = R.id.slide_to_call_content;
    public static final int slide_to_call_embassy = R.id.slide_to_call_embassy;
}
