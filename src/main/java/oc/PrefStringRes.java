/*
 * Gathers the integer ids of string resources that the settings screens, dialogs and permission
 * prompts read, each field a plain R.string reference. Fields sit under comment headings by area.
 * The permission strings run in blocks of four per group, in label, description, dialog title,
 * dialog message order. The values come from the generated R class, so they only mean something
 * within the same build; pass them to resource lookups rather than storing them.
 */
package oc;

import com.oplus.sos.R;

/**
 * Preference string resources of the app (R.string), under the names that the code reads.
 */
public final class PrefStringRes {
    /**
     * The private constructor keeps the holder from being instantiated, so only the static fields
     * are used.
     */
    private PrefStringRes() {
    }

    // main settings screen and start

    // settings screens, dialogs and view models
    public static final int autoCallIntervalTitle = R.string.auto_call_interval_title;
    public static final int autoCallIntervalUnit = R.string.auto_call_interval_unit;
    /**
     * The select message and title ids share the emergencyNumberSelect prefix, and manualInput
     * follows in the same group.
     */
    public static final int emergencyNumberSelectMessage = R.string.emergency_number_select_message;
    public static final int emergencyNumberSelectTitle = R.string.emergency_number_select_title;
    public static final int manualInput = R.string.manual_input;

    // low battery, messages and location sharing
    public static final int op_sos_emergency_location_summary = R.string.op_sos_emergency_location_summary;

    // utilities

    // platform, work mode and services
    public static final int appName = R.string.app_name;
    public static final int bottomButton = R.string.bottom_button;
    public static final int exitButton = R.string.exit_button;
    public static final int permissionHint = R.string.permission_hint;
    public static final int settingsFailed = R.string.settings_failed;
    public static final int permissionDenied = R.string.permission_denied;
    /**
     * locationRequestTitle and the two location message ids stand apart from the location
     * permission block further down, which has its own title and message ids.
     */
    public static final int locationRequestTitle = R.string.location_request_title;
    public static final int locationMessageOne = R.string.location_message_one;
    public static final int locationMessageTwo = R.string.location_message_two;
    public static final int dialogPositiveButton = R.string.dialog_positive_button;
    public static final int dialogNegativeButton = R.string.dialog_negative_button;
    /**
     * multiplePermissionsTitle and permissionMessageHeader are separate from the per-group blocks
     * below.
     */
    public static final int multiplePermissionsTitle = R.string.multiple_permissions_title;
    public static final int permissionMessageHeader = R.string.permission_message_header;
    /**
     * Each permission group from here on has label, description, dialog title and dialog message
     * ids, and a new group keeps the pattern only if all four are added.
     */
    public static final int contactsLabel = R.string.contacts_label;
    public static final int contactsDescription = R.string.contacts_description;
    public static final int contactsDialogTitle = R.string.contacts_dialog_title;
    public static final int contactsDialogMessage = R.string.contacts_dialog_message;
    public static final int callPhoneLabel = R.string.call_phone_label;
    public static final int callPhoneDescription = R.string.call_phone_description;
    public static final int callPhoneDialogTitle = R.string.call_phone_dialog_title;
    public static final int callPhoneDialogMessage = R.string.call_phone_dialog_message;
    public static final int locationLabel = R.string.location_label;
    public static final int locationDescription = R.string.location_description;
    public static final int locationDialogTitle = R.string.location_dialog_title;
    public static final int locationDialogMessage = R.string.location_dialog_message;
    public static final int smsLabel = R.string.sms_label;
    public static final int smsDescription = R.string.sms_description;
    public static final int smsDialogTitle = R.string.sms_dialog_title;
    public static final int smsDialogMessage = R.string.sms_dialog_message;
    public static final int cameraLabel = R.string.camera_label;
    public static final int cameraDescription = R.string.camera_description;
    public static final int cameraDialogTitle = R.string.camera_dialog_title;
    public static final int cameraDialogMessage = R.string.camera_dialog_message;
    public static final int audioLabel = R.string.audio_label;
    public static final int audioDescription = R.string.audio_description;
    public static final int audioDialogTitle = R.string.audio_dialog_title;
    public static final int audioDialogMessage = R.string.audio_dialog_message;
    /**
     * emptyGroup follows the same four-string pattern as the named permission groups.
     */
    public static final int emptyGroupLabel = R.string.empty_group_label;
    public static final int emptyGroupDescription = R.string.empty_group_description;
    public static final int emptyGroupDialogTitle = R.string.empty_group_dialog_title;
    public static final int emptyGroupDialogMessage = R.string.empty_group_dialog_message;

    // earthquake warning

    // emergency call and its reports

    // first-aid card

    // background jobs and migration

    // system entry points

    // cloud sync

    // statistics and network

    // satellite
}
