package satellite;

import com.oplus.sos.R;

/**
 * String resources of the app (R.string), under the names that the code reads.
 */
public final class StringRes {
    private StringRes() {
    }

    // main settings screen and start
    public static final int mainEntryNoContacts = R.string.main_entry_no_contacts;
    public static final int mainEntryFirstAidAdded = R.string.main_entry_first_aid_added;
    public static final int mainEntryFirstAidNotAdded = R.string.main_entry_first_aid_not_added;
    public static final int mainEntryOn = R.string.main_entry_on;
    public static final int mainEntryOff = R.string.main_entry_off;
    public static final int requiredPermissionName = R.string.required_permission_name;
    public static final int head_guide_work_principle = R.string.head_guide_work_principle;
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
    public static final int n = R.string.auto_call_input_cancel;
    public static final int networkUnavailable = R.string.network_unavailable;
    public static final int noDefaultNumber = R.string.no_default_number;
    public static final int q = R.string.auto_call_input_save;
    public static final int sendMessageMergeSummary = R.string.send_message_merge_summary;
    public static final int sendMessageMergeTitle = R.string.send_message_merge_title;
    public static final int set_emergency_contact_max = R.string.set_emergency_contact_max;
    public static final int shareImmediatelyTitle = R.string.share_immediately_title;
    public static final int shareImmediatelyTitleSuppressed = R.string.share_immediately_title_suppressed;
    public static final int third_party_info_share_checklist = R.string.third_party_info_share_checklist;
    public static final int u = R.string.input_clear_description;

    // low battery, messages and location sharing

    // utilities
    public static final int fallback_title = R.string.fallback_title;
    public static final int dialog_go_to_settings = R.string.dialog_go_to_settings;
    public static final int dialog_cancel = R.string.dialog_cancel;
    public static final int sim_unavailable_title = R.string.sim_unavailable_title;
    public static final int airplane_mode_title = R.string.airplane_mode_title;
    public static final int location_service_off_title = R.string.location_service_off_title;
    public static final int send_without_location = R.string.send_without_location;
    public static final int notification_title = R.string.notification_title;
    public static final int location_message_format = R.string.location_message_format;
    public static final int contacts_summary_one = R.string.contacts_summary_one;
    public static final int contacts_summary_two = R.string.contacts_summary_two;
    public static final int contacts_summary_three = R.string.contacts_summary_three;
    public static final int contacts_summary_four = R.string.contacts_summary_four;
    public static final int contacts_summary_five = R.string.contacts_summary_five;

    // platform, work mode and services
    public static final int copy = R.string.copy_toast;
    public static final int stopShareLocationConfirm = R.string.stop_share_location_confirm;
    public static final int stopShareLocationMessage = R.string.stop_share_location_message;
    public static final int stopShareLocationTitle = R.string.stop_share_location_title;

    // earthquake warning

}
