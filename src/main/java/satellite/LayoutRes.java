/*
 * Gathers the app's layout ids (R.layout) into one holder of int constants, so other code takes a
 * layout id from here instead of from R. There is no state and no call order: each field copies
 * one generated id when the class is initialized. Removing or renaming a layout file breaks
 * compilation in this class rather than at the places that inflate it. Two names can hold the same
 * id, as the first-aid display layout shows.
 */
package satellite;

import com.oplus.sos.R;

/**
 * Layout resources of the app (R.layout), under the names that the code reads.
 */
public final class LayoutRes {
    /**
     * Private and empty, so the class is never instantiated and is reached only through its static
     * fields.
     */
    private LayoutRes() {
    }

    // main settings screen and start
    public static final int activitySosHelperSetting = R.layout.activity_sos_helper_setting;
    /**
     * The header guide has two separate layouts, one for the preference row and one for its item,
     * so restyling one does not change the other.
     */
    public static final int preference_head_guide = R.layout.preference_head_guide;
    public static final int item_head_guide = R.layout.item_head_guide;

    // settings screens, dialogs and view models
    public static final int preferenceMaterial = R.layout.preference_material;
    /**
     * A switch widget layout for preference rows, separate from the generic preference_material
     * row above, so either can change on its own.
     */
    public static final int preferenceWidgetSwitchCompat = R.layout.preference_widget_switch_compat;
    public static final int activityEmergencyCallSetting = R.layout.activity_emergency_call_setting;
    public static final int activitySupportRange = R.layout.activity_support_range;
    public static final int activity_about_statement = R.layout.activity_about_statement;
    public static final int buttons_dialog = R.layout.buttons_dialog;
    public static final int emergencyContactsItem = R.layout.emergency_contacts_item;
    public static final int autoCallSetting = R.layout.auto_call_setting;
    public static final int about_activity_layout = R.layout.about_activity_layout;
    public static final int settings_activity = R.layout.settings_activity;
    public static final int activityConsulateProtection = R.layout.activity_consulate_protection;
    public static final int preference_voice_customer_service_online = R.layout.preference_voice_customer_service_online;

    // low battery, messages and location sharing
    public static final int activity_low_battery_setting = R.layout.activity_low_battery_setting;
    /**
     * The message dialog and the exit dialog of the low-battery setting are two distinct layouts;
     * a change to one dialog's look does not reach the other.
     */
    public static final int low_battery_message_dialog = R.layout.low_battery_message_dialog;
    public static final int lowbattery_setting_exit_dialog = R.layout.lowbattery_setting_exit_dialog;
    public static final int activity_add_contacts = R.layout.activity_add_contacts;
    public static final int contact_item = R.layout.contact_item;
    public static final int contacts_list_footer = R.layout.contacts_list_footer;
    public static final int contacts_list_header = R.layout.contacts_list_header;
    /**
     * Two layouts for the same floating element, one with the _fold suffix; nothing in this class
     * chooses between them, so the code that inflates them must pick the right one.
     */
    public static final int layout_soc_float = R.layout.layout_soc_float;
    public static final int layout_soc_float_fold = R.layout.layout_soc_float_fold;
    public static final int lowbattery_send_panel_action_preference = R.layout.lowbattery_send_panel_action_preference;
    public static final int preference_contacts_list = R.layout.preference_contacts_list;
    public static final int send_panel_message_preference = R.layout.send_panel_message_preference;
    public static final int share_message_preference = R.layout.share_message_preference;
    public static final int share_message_footer_preference = R.layout.share_message_footer_preference;
    public static final int preference_gif_explain = R.layout.preference_gif_explain;

    // utilities

    // platform, work mode and services

    // earthquake warning

    // emergency call and its reports
    public static final int activityEmergencyAutoCall = R.layout.activity_emergency_auto_call;

    // first-aid card
    public static final int first_aid_info = R.layout.activity_first_aid_information_display;
    /**
     * Holds the same id as first_aid_info above, so the two names can be swapped freely and an id
     * comparison cannot tell them apart; pointing only one of them at another layout would split
     * them.
     */
    public static final int ACTIVITY_FIRST_AID_INFORMATION_DISPLAY = R.layout.activity_first_aid_information_display;
    public static final int EMERGENCY_PREF_ITEM = R.layout.emergency_pref_item;
    public static final int activityFirstAidEdit = R.layout.activity_first_aid_edit;

    // background jobs and migration

    // system entry points

    // cloud sync

    // statistics and network

    // satellite
}
