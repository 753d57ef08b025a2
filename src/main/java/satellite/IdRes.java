package satellite;

import com.oplus.sos.R;

/**
 * View id resources of the app (R.id), under the names that the code reads.
 */
public final class IdRes {
    private IdRes() {
    }

    // main settings screen and start

    // settings screens, dialogs and view models

    // low battery, messages and location sharing
    public static final int add_contact_layout = R.id.add_contact_layout;
    public static final int add_contacts_list = R.id.add_contacts_list;
    public static final int add_new_contact = R.id.add_new_contact;
    public static final int cancel_button = R.id.cancel_button;
    public static final int cancel_countdown = R.id.cancel_countdown;
    public static final int clear_button = R.id.clear_button;
    public static final int confirm_button = R.id.confirm_button;
    public static final int contact_checkbox = R.id.contact_checkbox;
    public static final int contact_name = R.id.contact_name;
    public static final int contact_number = R.id.contact_number;
    public static final int contact_photo = R.id.contact_photo;
    public static final int contacts_list = R.id.contacts_list;
    public static final int contacts_list_background = R.id.contacts_list_background;
    public static final int container = R.id.container;
    public static final int countdown_text = R.id.countdown_text;
    public static final int footer_layout = R.id.footer_layout;
    public static final int footer_title = R.id.footer_title;
    public static final int header_title = R.id.header_title;
    public static final int input_preference_layout = R.id.input_preference_layout;
    public static final int menuClear = R.id.menu_clear;
    public static final int menuSend = R.id.menu_send;
    public static final int menu_next = R.id.menu_next;
    public static final int menu_send = R.id.menu_send;
    public static final int message_input = R.id.message_input;
    public static final int primary_text = R.id.primary_text;
    public static final int secondary_text = R.id.secondary_text;
    public static final int selected_count_text = R.id.selected_count_text;
    public static final int title = R.id.title;

    // utilities

    // platform, work mode and services

    // earthquake warning

}
