package res;

import com.oplus.sos.R;

/**
 * Preference string resources of the app (R.string), under the names that the code reads.
 */
public final class PrefStringRes {
    private PrefStringRes() {
    }

    // main settings screen and start

    // settings screens, dialogs and view models
    public static final int dialogMessage = R.string.dialog_message;
    public static final int dialogTitle = R.string.dialog_title;
    public static final int linkFirst = R.string.link_first;
    public static final int linkFormat = R.string.link_format;
    public static final int linkSecond = R.string.link_second;
    public static final int redundantSummaryPressThreeTimes = R.string.redundant_summary_press_three_times;
    public static final int redundantSummaryOtherPressTimes = R.string.redundant_summary_other_press_times;

    // low battery, messages and location sharing
    public static final int alarm_assistance_update_button = R.string.alarm_assistance_update_button;
    public static final int alarm_assistance_update_content = R.string.alarm_assistance_update_content;
    public static final int alarm_assistance_update_title = R.string.alarm_assistance_update_title;
    public static final int longtime_unused_text = R.string.longtime_unused_text;

    // utilities
    public static final int removableText = R.string.removable_text;
    public static final int saveFailed = R.string.save_failed;
    public static final int savedToDirectory = R.string.saved_to_directory;
    public static final int saveSuccess = R.string.save_success;
    public static final int openAction = R.string.open_action;
    public static final int activity_not_found = R.string.activity_not_found;

    // platform, work mode and services
    /** No backup or search type: the value of an inert sync entry (not a resource). */
    public static final int NONE = 0;
    public static final int alarm_description = R.string.alarm_description;
    public static final int countdown_timer_pause = R.string.countdown_timer_pause;
    public static final int function_statement_intro = R.string.function_statement_intro;
    public static final int function_statement_message = R.string.function_statement_message;
    public static final int functionality_info = R.string.functionality_info;
    public static final int functionality_rights = R.string.functionality_rights;
    public static final int location_sms_suffix = R.string.location_sms_suffix;
    public static final int long_time_no_use_sms = R.string.long_time_no_use_sms;
    public static final int second_statement_exit = R.string.second_statement_exit;
    public static final int second_statement_message_text = R.string.second_statement_message_text;
    public static final int second_statement_rights = R.string.second_statement_rights;
    public static final int second_statement_tips = R.string.second_statement_tips;
    public static final int second_statement_title_text = R.string.second_statement_title_text;
    public static final int share_location_sms_content = R.string.share_location_sms_content;
    public static final int sms_prefix = R.string.sms_prefix;
    public static final int sos_common_no_relevant_module = R.string.sos_common_no_relevant_module;
    public static final int update_statement_intro = R.string.update_statement_intro;
    public static final int update_statement_message = R.string.update_statement_message;
    public static final int update_statement_title = R.string.update_statement_title;

    // earthquake warning

    // emergency call and its reports
    public static final int cancel = R.string.cancel;
    public static final int exitZenMode = R.string.exit_zen_mode;
    public static final int exitZenModeTitle = R.string.exit_zen_mode_title;

    // first-aid card

    // background jobs and migration

    // system entry points

    // cloud sync

    // statistics and network

    // satellite
}
