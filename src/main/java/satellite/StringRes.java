/*
 * Maps the app's string resources (R.string) to int constants grouped by feature, so screens,
 * dialogs, notifications and texts take their string ids from one place. There is no state and no
 * call order: each field copies one generated id when the class is initialized, and a renamed or
 * deleted string breaks compilation here. Several names hold the same id, so editing that one
 * string changes the text behind every one of those names at once.
 */
package satellite;

import com.oplus.sos.R;

/**
 * String resources of the app (R.string), under the names that the code reads.
 */
public final class StringRes {
    /**
     * Private and empty, so no instance exists and every id is read statically.
     */
    private StringRes() {
    }

    // main settings screen and start
    public static final int mainEntryNoContacts = R.string.main_entry_no_contacts;
    /**
     * Added and not-added are two separate strings; the class holds no condition, so the caller
     * decides which one the first-aid entry shows.
     */
    public static final int mainEntryFirstAidAdded = R.string.main_entry_first_aid_added;
    public static final int mainEntryFirstAidNotAdded = R.string.main_entry_first_aid_not_added;
    /**
     * The on and off summaries are a pair of separate strings; anything that shows a switch state
     * has to pick one by the boolean itself.
     */
    public static final int mainEntryOn = R.string.main_entry_on;
    public static final int mainEntryOff = R.string.main_entry_off;
    public static final int requiredPermissionName = R.string.required_permission_name;
    public static final int head_guide_work_principle = R.string.head_guide_work_principle;
    /**
     * The general work-principle text and the three-presses text are distinct resources, so
     * editing the wording of one leaves the other as it was.
     */
    public static final int head_guide_work_principle_three_presses = R.string.head_guide_work_principle_three_presses;

    // settings screens, dialogs and view models
    public static final int add_evmergency_contact_fail = R.string.add_evmergency_contact_fail;
    public static final int alarmAssistanceTitle = R.string.alarm_assistance_title;
    public static final int alarm_assistance_person_info_protect = R.string.alarm_assistance_person_info_protect;
    public static final int alarmAssistanceSupportRange = R.string.alarm_assistance_support_range;
    public static final int alarmAssistanceSupportRangeTitle = R.string.alarm_assistance_support_range_title;
    public static final int autoSendTimeDialogTitle = R.string.auto_send_time_dialog_title;
    public static final int backgroundPermissionTitle = R.string.background_permission_title;
    public static final int callPermissionTitle = R.string.call_permission_title;
    public static final int collect_personal_info_checklist = R.string.collect_personal_info_checklist;
    public static final int deleteContact = R.string.delete_contact;
    public static final int dialogNegativeButton = R.string.dialog_negative_button;
    public static final int dialogPositiveButton = R.string.dialog_positive_button;
    public static final int ec_number_null_hint = R.string.ec_number_null_hint;
    public static final int emergencyCallSettingTitle = R.string.emergency_call_setting_title;
    public static final int emergencyContactsDialogMessage = R.string.emergency_contacts_dialog_message;
    public static final int emergencyContactsDialogPositiveButton = R.string.emergency_contacts_dialog_positive_button;
    public static final int emergencyContactsDialogTitle = R.string.emergency_contacts_dialog_title;
    public static final int emergencyContactsSettingTitle = R.string.emergency_contacts_setting_title;
    public static final int emergencyContactsTitle = R.string.emergency_contacts_title;
    /**
     * Seven numbered type labels plus a default. No constant exists past 7, so any type number
     * outside 1 to 7 has only emergency_type_label_default left to use.
     */
    public static final int emergency_type_label_1 = R.string.emergency_type_label_1;
    public static final int emergency_type_label_2 = R.string.emergency_type_label_2;
    public static final int emergency_type_label_3 = R.string.emergency_type_label_3;
    public static final int emergency_type_label_4 = R.string.emergency_type_label_4;
    public static final int emergency_type_label_5 = R.string.emergency_type_label_5;
    public static final int emergency_type_label_6 = R.string.emergency_type_label_6;
    public static final int emergency_type_label_7 = R.string.emergency_type_label_7;
    public static final int emergency_type_label_default = R.string.emergency_type_label_default;
    public static final int firstAidSupportRange = R.string.first_aid_support_range;
    public static final int firstAidSupportRangeTitle = R.string.first_aid_support_range_title;
    public static final int location_share_person_info_protect = R.string.location_share_person_info_protect;
    public static final int longTimeUnusedTitle = R.string.long_time_unused_title;
    public static final int autoCallInputCancel = R.string.auto_call_input_cancel;
    public static final int networkUnavailable = R.string.network_unavailable;
    public static final int noDefaultNumber = R.string.no_default_number;
    public static final int autoCallInputSave = R.string.auto_call_input_save;
    public static final int sendMessageMergeSummary = R.string.send_message_merge_summary;
    public static final int sendMessageMergeTitle = R.string.send_message_merge_title;
    /**
     * A limit message, separate from contacts_limit_exceeded below and from the plural
     * max_emergency_contacts in PluralRes; the three are distinct resources and do not share
     * wording.
     */
    public static final int set_emergency_contact_max = R.string.set_emergency_contact_max;
    public static final int shareImmediatelyTitle = R.string.share_immediately_title;
    /**
     * The plain title and the suppressed title are two strings; the caller picks the suppressed
     * one, nothing here links them.
     */
    public static final int shareImmediatelyTitleSuppressed = R.string.share_immediately_title_suppressed;
    public static final int third_party_info_share_checklist = R.string.third_party_info_share_checklist;
    public static final int inputClearDescription = R.string.input_clear_description;
    public static final int optionCall = R.string.option_call;
    public static final int optionCopy = R.string.option_copy;
    public static final int localEmbassyNumberCount = R.string.local_embassy_number_count;

    // low battery, messages and location sharing
    public static final int contact_picker_label = R.string.contact_picker_label;
    public static final int low_battery_info_title = R.string.low_battery_info_title;
    public static final int low_battery_setting_exit_dialog_add_contact = R.string.low_battery_setting_exit_dialog_add_contact;
    public static final int low_battery_setting_exit_dialog_ignore_low_battery = R.string.low_battery_setting_exit_dialog_ignore_low_battery;
    public static final int message_dialog_outside_touch = R.string.message_dialog_outside_touch;
    public static final int message_dialog_panel_drag = R.string.message_dialog_panel_drag;
    public static final int sos_low_battery = R.string.sos_low_battery;
    public static final int CONTACT_SOS_TEXT = R.string.contact_sos_text;
    /**
     * Current and last location have their own format strings, and LAST_LOCATION_UNAVAILABLE
     * covers the case where there is no last location to format, so a message builder needs all
     * three to handle every location state.
     */
    public static final int CURRENT_LOCATION_FORMAT = R.string.current_location_format;
    public static final int LAST_LOCATION_FORMAT = R.string.last_location_format;
    public static final int LAST_LOCATION_UNAVAILABLE = R.string.last_location_unavailable;
    public static final int SOS_SUBJECT = R.string.sos_subject;
    public static final int action_cancel = R.string.action_cancel;
    public static final int action_edit = R.string.action_edit;
    public static final int action_not_remind = R.string.action_not_remind;
    public static final int action_send = R.string.action_send;
    public static final int action_settings = R.string.action_settings;
    public static final int airplane_mode_on = R.string.airplane_mode_on;
    public static final int alarm_assistance_guide_content = R.string.alarm_assistance_guide_content;
    public static final int alarm_assistance_guide_title = R.string.alarm_assistance_guide_title;
    public static final int bottom_use_location_dialog_negative_toast = R.string.bottom_use_location_dialog_negative_toast;
    /**
     * cancel, cancel_present, action_cancel, dialog_cancel, low_battery_panel_cancel and
     * autoCallInputCancel are six separate resources, so changing the cancel wording everywhere
     * means editing each one.
     */
    public static final int cancel = R.string.cancel;
    public static final int cancel_present = R.string.cancel_present;
    public static final int contacts_label = R.string.contacts_label;
    public static final int contacts_limit_exceeded = R.string.contacts_limit_exceeded;
    public static final int edit = R.string.edit;
    public static final int edit_message_title = R.string.edit_message_title;
    public static final int emergency_call_guide_text = R.string.emergency_call_guide_text;
    public static final int emergency_call_text = R.string.emergency_call_text;
    public static final int exit_edit_drag_tip = R.string.exit_edit_drag_tip;
    public static final int exit_edit_touch_tip = R.string.exit_edit_touch_tip;
    /**
     * go_to_settings here and dialog_go_to_settings under utilities are different resources;
     * editing one leaves the other unchanged.
     */
    public static final int go_to_settings = R.string.go_to_settings;
    public static final int inclination_dialog_open_location_btn = R.string.inclination_dialog_open_location_btn;
    public static final int inclination_dialog_open_location_title = R.string.inclination_dialog_open_location_title;
    public static final int location_service_dialog_title = R.string.location_service_dialog_title;
    public static final int location_unavailable = R.string.location_unavailable;
    /**
     * The long-unused, low-battery and SOS channel names are three separate strings, one for each
     * channel name.
     */
    public static final int longtime_unused_channel_name = R.string.longtime_unused_channel_name;
    public static final int lowBatteryNotificationTitle = R.string.low_battery_notification_title;
    public static final int low_battery_channel_name = R.string.low_battery_channel_name;
    public static final int low_battery_guide_argument = R.string.low_battery_guide_argument;
    public static final int low_battery_guide_content = R.string.low_battery_guide_content;
    public static final int low_battery_panel_cancel = R.string.low_battery_panel_cancel;
    public static final int low_battery_panel_edit = R.string.low_battery_panel_edit;
    public static final int low_battery_panel_send = R.string.low_battery_panel_send;
    /**
     * Five separate result messages for sending: fail, partial success, success, success with a
     * biased location and success without a location; the sender has to choose exactly one from
     * its outcome.
     */
    public static final int low_battery_send_sms_fail = R.string.low_battery_send_sms_fail;
    public static final int low_battery_send_sms_partial_success = R.string.low_battery_send_sms_partial_success;
    public static final int low_battery_send_sms_success = R.string.low_battery_send_sms_success;
    public static final int low_battery_send_sms_success_bias_location = R.string.low_battery_send_sms_success_bias_location;
    public static final int low_battery_send_sms_success_without_location = R.string.low_battery_send_sms_success_without_location;
    public static final int low_battery_title = R.string.low_battery_title;
    public static final int low_battery_wait_location = R.string.low_battery_wait_location;
    public static final int low_power_location_dialog_settings = R.string.low_power_location_dialog_settings;
    public static final int lowbattery_message_default = R.string.lowbattery_message_default;
    public static final int no_valid_sim = R.string.no_valid_sim;
    public static final int not_remind_button = R.string.not_remind_button;
    public static final int notification_title = R.string.notification_title;
    public static final int say_no = R.string.say_no;
    public static final int select_contacts_title = R.string.select_contacts_title;
    public static final int selected_contacts_count = R.string.selected_contacts_count;
    public static final int send = R.string.send;
    public static final int send_tip_message = R.string.send_tip_message;
    public static final int set_now_button = R.string.set_now_button;
    public static final int settings = R.string.settings;
    public static final int shareLocationTitle = R.string.share_location_title;
    public static final int sos_channel_name = R.string.sos_channel_name;
    public static final int sos_foreground_text = R.string.sos_foreground_text;
    public static final int sos_notification_permission_text = R.string.sos_notification_permission_text;
    public static final int sos_notification_text = R.string.sos_notification_text;
    public static final int stop_button = R.string.stop_button;

    // utilities
    public static final int fallback_title = R.string.fallback_title;
    /**
     * The utility dialogs have their own settings and cancel strings, separate from the ones in
     * the low-battery block above.
     */
    public static final int dialog_go_to_settings = R.string.dialog_go_to_settings;
    public static final int dialog_cancel = R.string.dialog_cancel;
    public static final int sim_unavailable_title = R.string.sim_unavailable_title;
    public static final int airplane_mode_title = R.string.airplane_mode_title;
    public static final int location_service_off_title = R.string.location_service_off_title;
    public static final int send_without_location = R.string.send_without_location;
    public static final int location_message_format = R.string.location_message_format;
    /**
     * The contact summaries stop at five separate strings; no constant exists for six or more, so
     * counts past five have nothing here to map to.
     */
    public static final int contacts_summary_one = R.string.contacts_summary_one;
    public static final int contacts_summary_two = R.string.contacts_summary_two;
    public static final int contacts_summary_three = R.string.contacts_summary_three;
    public static final int contacts_summary_four = R.string.contacts_summary_four;
    public static final int contacts_summary_five = R.string.contacts_summary_five;

    // platform, work mode and services
    public static final int copy = R.string.copy_toast;
    /**
     * Confirm, message and title of the stop-sharing dialog are three strings that belong
     * together; renaming one resource breaks only its own field.
     */
    public static final int stopShareLocationConfirm = R.string.stop_share_location_confirm;
    public static final int stopShareLocationMessage = R.string.stop_share_location_message;
    public static final int stopShareLocationTitle = R.string.stop_share_location_title;

    // earthquake warning

    // emergency call and its reports
    public static final int slideHintDefault = R.string.slide_hint_default;
    /**
     * A fixed default hint and a format hint; the format one is resolved through getString with
     * arguments, the default one without any.
     */
    public static final int slideHintFormat = R.string.slide_hint_format;
    public static final int alarmAssistanceLabel = R.string.alarm_assistance_label;
    public static final int emergencyMessageLabel = R.string.emergency_message_label;
    public static final int permissionSettingsTip = R.string.permission_settings_tip;

    // first-aid card
    public static final int AGE_FORMAT = R.string.age_format;
    /**
     * Height and weight, like AGE_FORMAT above, are format strings, so their values are passed as
     * getString arguments rather than joined to the text by hand.
     */
    public static final int HEIGHT_FORMAT = R.string.height_format;
    public static final int WEIGHT_FORMAT = R.string.weight_format;
    public static final int SEX_AND_AGE_FORMAT = R.string.sex_and_age_format;
    /**
     * SEX_UNSPECIFIED and notSet on the next line hold the same id, preference_change_remark, so
     * both show the same text and cannot be told apart by id.
     */
    public static final int SEX_UNSPECIFIED = R.string.preference_change_remark;
    public static final int notSet = R.string.preference_change_remark;
    /**
     * The add title and the edit title are distinct; the first-aid editor has to pick one by
     * whether it is adding or editing a card.
     */
    public static final int firstAidAddTitle = R.string.first_aid_add_title;
    public static final int firstAidEditTitle = R.string.first_aid_edit_title;
    /**
     * Selected and unselected descriptions are a pair of separate strings; a view that shows
     * selection has to swap between them itself.
     */
    public static final int selected_description = R.string.selected_description;
    public static final int unselected_description = R.string.unselected_description;

    // background jobs and migration

    // system entry points
    public static final int settingsTitle = R.string.settings;
    /**
     * Holds the same id as settings in the low-battery block, so a change to that string changes
     * both names.
     */
    public static final int sosHelperTitle = R.string.sos_title;
    /**
     * These entry titles reuse the main-screen strings main_entry_messages and
     * main_entry_consulate, so editing the main entry text also changes them.
     */
    public static final int locationShareTitle = R.string.main_entry_messages;
    /**
     * The same id as alarmAssistanceTitle in the settings block, so both names always show the
     * same title.
     */
    public static final int emergencyCallTitle = R.string.alarm_assistance_title;
    public static final int consulateProtectionTitle = R.string.main_entry_consulate;
    /**
     * parentTitle and sosHelperTitle both hold sos_title, so the two names always read the same.
     */
    public static final int parentTitle = R.string.sos_title;
    /**
     * Points at main_entry_first_aid, the same string as the first-aid entry on the main screen.
     */
    public static final int eldeTorTitle = R.string.main_entry_first_aid;

    // cloud sync

    // statistics and network

    // satellite
}
