/*
 * Gives constant names to the view ids of the main, settings, low-battery, contact and first-aid
 * screens, for use with findViewById and similar calls. Each field is the same int as its R.id
 * entry. An id has one value across the app, so the same field serves every layout that declares
 * it, and a lookup finds only views inside the hierarchy it searches.
 */
package satellite;

import com.oplus.sos.R;

/**
 * View id resources of the app (R.id), under the names that the code reads.
 */
public final class IdRes {
    /**
     * The private constructor keeps the class from being instantiated, since it holds only static
     * constants.
     */
    private IdRes() {
    }

    // main settings screen and start
    public static final int mainFragmentContainer = R.id.mainFragmentContainer;
    /**
     * The head_guide fields name the guide's pager, page indicator, image, title and arrow views.
     */
    public static final int head_guide_view_pager = R.id.head_guide_view_pager;
    public static final int head_guide_page_indicator = R.id.head_guide_page_indicator;
    public static final int head_guide_image = R.id.head_guide_image;
    public static final int head_guide_title = R.id.head_guide_title;
    public static final int head_guide_arrow = R.id.head_guide_arrow;

    // settings screens, dialogs and view models
    public static final int autoCallInputView = R.id.auto_call_input_view;
    /**
     * contactName and contactNumber read the same ids as contact_name and contact_number in the
     * next section, so code using either name finds the same view. resource.IdRes.contactName is
     * that same id as well.
     */
    public static final int contactDelete = R.id.contact_delete;
    public static final int contactName = R.id.contact_name;
    public static final int contactNumber = R.id.contact_number;
    public static final int emergencyCallSettingFragment = R.id.emergency_call_setting_fragment;
    public static final int hint = R.id.hint;
    public static final int hint_text = R.id.hint_text;
    public static final int message_text = R.id.message_text;
    public static final int negative_button = R.id.negative_button;
    public static final int numberPicker = R.id.number_picker;
    public static final int positive_button = R.id.positive_button;
    public static final int supportRangeContent = R.id.support_range_content;
    public static final int supportRangeScrollView = R.id.support_range_scroll_view;
    public static final int title_text = R.id.title_text;
    public static final int autoCallFragment = R.id.auto_call_fragment;
    public static final int fragment_container = R.id.fragment_container;
    public static final int voice_service_image = R.id.voice_service_image;
    public static final int voice_service_animation = R.id.voice_service_animation;

    // low battery, messages and location sharing
    public static final int addContactButton = R.id.add_contact_button;
    public static final int contactList = R.id.contact_list;
    public static final int edit_icon = R.id.edit_icon;
    public static final int low_battery_message_edit_text = R.id.low_battery_message_edit_text;
    public static final int low_battery_message_toolbar = R.id.low_battery_message_toolbar;
    public static final int menu_confirm = R.id.menu_confirm;
    public static final int menu_skip = R.id.menu_skip;
    public static final int message_content = R.id.message_content;
    public static final int preference_setting_key = R.id.preference_setting_key;
    public static final int add_contact_layout = R.id.add_contact_layout;
    public static final int add_contacts_list = R.id.add_contacts_list;
    public static final int add_new_contact = R.id.add_new_contact;
    /**
     * cancel_button is the same id as resource.IdRes.cancelButton, so renaming the resource
     * changes both fields at once.
     */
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
    public static final int footer_button = R.id.footer_button;
    public static final int footer_text = R.id.footer_text;
    public static final int header_title = R.id.header_title;
    public static final int input_preference_layout = R.id.input_preference_layout;
    /**
     * menuSend and menu_send hold the same menu item id, and either can be matched in a menu
     * callback. menuClear has no snake-case twin here.
     */
    public static final int menuClear = R.id.menu_clear;
    public static final int menuSend = R.id.menu_send;
    public static final int menu_next = R.id.menu_next;
    public static final int menu_send = R.id.menu_send;
    public static final int message_input = R.id.message_input;
    public static final int primary_text = R.id.primary_text;
    public static final int secondary_text = R.id.secondary_text;
    public static final int selected_count_text = R.id.selected_count_text;
    /**
     * title reads the app's own R.id.title, not android.R.id.title as res.IdRes.title does, so a
     * view declared with the platform id is not found through this field.
     */
    public static final int title = R.id.title;

    // utilities

    // platform, work mode and services
    public static final int divider = R.id.divider;

    // earthquake warning

    // emergency call and its reports

    // first-aid card
    public static final int scroll_view = R.id.scroll_view;
    /**
     * The first-aid card ids share the app-wide id space, so header_text or scroll_view declared
     * in another layout is the same int. Which view is found depends only on the view the lookup
     * starts from.
     */
    public static final int header_text = R.id.header_text;
    public static final int card_list_layout = R.id.card_list_layout;
    public static final int description_text = R.id.description_text;

    // background jobs and migration

    // system entry points

    // cloud sync

    // statistics and network

    // satellite
}
