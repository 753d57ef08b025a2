package satellite;

import com.oplus.sos.R;

/**
 * String resources of the app (R.string), under the names that the code reads.
 */
public final class StringRes {
    private StringRes() {
    }

    // main settings screen and start
    public static final int requiredPermissionName = R.string.required_permission_name;
    public static final int head_guide_work_principle = R.string.head_guide_work_principle;
    public static final int head_guide_work_principle_three_presses = R.string.head_guide_work_principle_three_presses;

    // settings screens, dialogs and view models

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
