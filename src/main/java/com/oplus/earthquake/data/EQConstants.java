/*
 * Gathers the earthquake-warning feature's shared constants and builds two server URLs. The
 * constants are numeric literals, time spans in milliseconds, small integer codes, intent actions
 * and extra keys, preference keys, notification channel and job IDs, and date patterns. Most
 * members are compile-time constants, but PACKAGE_NAME and EARTHQUAKE_WARING_ACTIVITY_NAME are
 * computed once, when the class is initialized. Both URL builders call getUploadHost, which
 * returns the fixed production host, or in test mode a host read from BrivitorPrefs on every call,
 * so a changed test host takes effect on the next URL built.
 */
package com.oplus.earthquake.data;

import com.oplus.earthquake.ui.EarthquakeWarningActivity;

import sos.prefs.BrivitorPrefs;

import app.location.PackageNameHolder;

public class EQConstants {
    /**
     * Named float literals whose names spell their values (FLOAT_12 is 12.0f); they carry no unit
     * of their own.
     */
    public static final float FLOAT_0 = 0.0f;
    public static final float FLOAT_1 = 1.0f;
    public static final float FLOAT_5 = 5.0f;
    public static final float FLOAT_10 = 10.0f;
    public static final float FLOAT_2 = 2.0f;
    public static final float FLOAT_3 = 3.0f;
    public static final float FLOAT_12 = 12.0f;
    public static final float FLOAT_14 = 14.0f;
    public static final float FLOAT_16 = 16.0f;
    public static final float FLOAT_20 = 20.0f;
    public static final float FLOAT_24 = 24.0f;
    public static final float FLOAT_28 = 28.0f;
    public static final float FLOAT_30 = 30.0f;
    public static final float FLOAT_32 = 32.0f;
    public static final float FLOAT_34 = 34.0f;
    public static final float FLOAT_36 = 36.0f;
    public static final float FLOAT_38 = 38.0f;
    public static final float FLOAT_48 = 48.0f;

    public static final long NUMBER_L_0 = 0L;
    /**
     * One second in milliseconds, typed long, so REG_TIME_OUT_MILLIS (SECONDS_1 × 10 = 10,000) is
     * computed as a long too.
     */
    public static final long SECONDS_1 = 1000;
    public static final long REG_TIME_OUT_MILLIS = SECONDS_1 * 10;
    public static final long REG_PUSH_RETRY_TIMES = 1;
    /**
     * Written as a literal. It numerically equals REG_TIME_OUT_MILLIS times one plus
     * REG_PUSH_RETRY_TIMES (10,000 × 2), but changing either of those leaves this at 20,000.
     */
    public static final long MAX_REG_PUSH_TIME_OUT = 20000L;

    /**
     * SECOND_MILLISECONDS and MS_PER_SECOND both hold 1000 as an int; the time spans below
     * multiply by the first.
     */
    public static final int SECOND_MILLISECONDS = 1000;
    public static final int MS_PER_SECOND = 1000;
    public static final int NUMBER_NEGATIVE_10 = -10;
    public static final int NUMBER_2 = 2;
    public static final int NUMBER_1 = 1;
    public static final int NUMBER_5 = 5;
    public static final int NUMBER_0 = 0;

    public static final int NUMBER_3 = 3;
    public static final int EARTHQUAKE_CARD_OFFSET = 100;
    /**
     * EARTHQUAKE_REAL_TIME through EARTHQUAKE_NO_LOCATION_STATIC run 0 to 4 with no gaps, so each
     * is distinct; the next free code after them is 5.
     */
    public static final int EARTHQUAKE_REAL_TIME = 0;
    public static final int EARTHQUAKE_BLIND_SPOT = 1;
    public static final int EARTHQUAKE_STATIC_PAGES = 2;
    public static final int EARTHQUAKE_NO_LOCATION = 3;
    public static final int EARTHQUAKE_NO_LOCATION_STATIC = 4;
    public static final int EQ_RECOMMEND_DISPLAY_ORDER = 21000;
    public static final int SCREEN_FOLD_WIDTH = 348;
    public static final int SCREEN_UNFOLD_WIDTH = 388;
    /**
     * Every operand in these products is an int, so each product is formed in int and only then
     * widened to long. DAY_7 is 168 × 3600 × 1000 = 604,800,000, which is within int range, but a
     * span past about 24.8 days written the same way would overflow unless one operand is made
     * long.
     */
    public static final long MINUTE_5 = 5 * 60 * SECOND_MILLISECONDS;
    public static final long MINUTES_15 = 15 * 60 * SECOND_MILLISECONDS;
    public static final long DAY_1 = 24 * 60 * 60 * SECOND_MILLISECONDS;
    public static final long DAY_2 = 48 * 60 * 60 * SECOND_MILLISECONDS;
    public static final long DAY_6 = 144 * 60 * 60 * SECOND_MILLISECONDS;
    public static final long DAY_7 = 168 * 60 * 60 * SECOND_MILLISECONDS;
    /**
     * The same 300,000 ms as MINUTE_5, written with a literal 1000 instead of SECOND_MILLISECONDS.
     */
    public static final long WAKELOCK_TIMEOUT = 5 * 60 * 1000;
    public static final long SHOW_HANDLE_DELAY = 5 * SECOND_MILLISECONDS;
    public static final int TEST_ENVIRONMENT_OFF = 0;
    public static final int TEST_ENVIRONMENT_ON = 1;

    public static final String SPACE = " ";
    public static final String SLASH = "/";
    public static final String SOS = "sos";
    /**
     * An Android system property name; the ro. prefix marks a read-only property.
     */
    public static final String OPLUS_ROM_VERSION = "ro.build.version.opporom";

    public static final String EARTHQUAKE_INFORMATION_KEY = "earthquake_information";
    public static final String EARTHQUAKE_IS_ALERTED = "is_alerted";
    /**
     * Intent action strings and extra keys are matched by exact text, so each value must equal
     * what the receiving side declares or the intent finds no target. Renaming a constant is
     * harmless; editing its string is not.
     */
    public static final String EARTHQUAKE_JUMP_BOOTREG_ACTION = "com.coloros.bootreg.activity.statementpage";
    public static final String EARTHQUAKE_JUMP_BOOTREG_KEY = "statement_intent_flag";

    public static final String EARTHQUAKE_JUMP_LAUNCHEMERGENCY_ACTION =
            "oplus.intent.action.LAUNCH_SOS_HELPER";

    public static final String EARTHQUAKE_JUMP_SOURCE = "source_type";
    public static final String EARTHQUAKE_JUMP_EMERGENCY_CALL_SETTING_ACTION =
            "oplus.intent.action.SOS_EMERGENCY_CALL_SETTING";
    public static final String EARTHQUAKE_JUMP_SOS_SETTING_ACTION =
            "oplus.intent.action.SOS_HELPER_SETTING";
    public static final String EARTHQUAKE_FIRST_AID_INFORMATION_ACTION =
            "oplus.intent.action.FIRST_AID_INFORMATION_DISPLAY";
    public static final String EARTHQUAKE_REVEIVE_STOP_SELF = "oppo.intent.action.SOS_EMERGENCY_CALL_START";
    public static final String EARTHQUAKE_SEND_STOP_EMERGENCY = "oppo.intent.action.SOS_STOP_EMERGENCY_CALL_ACTIVITY";
    public static final String ACTION_SOS_NATURAL_DISASTERS_SETTING = "oppo.intent.action.SOS_NATURAL_DISASTERS_SETTING";
    public static final String EQ_RECOMMEND_POSITION_MEG_ID = "com.oppo.sos.earthquake.recommend";
    public static final String EQ_RECOMMEND_ENTRANCE_PATH = "system_security";
    public static final String EQ_RECOMMEND_POSITION_DELETED_KEY = "eq_recommend_position_deleted_key";
    public static final String EQ_RECOMMEND_SUMMARY_STRING = "earthquake_warning_recommend_summary";
    public static final String EQ_RECOMMEND_TITLE_STRING = "earthquake_warning_recommend_title";
    public static final String STATEMENT_MAIN_TITLE = "statement_main_title";
    public static final String TEST_PUSH_ENVIRONMENT_KEY = "test_environment_key";

    public static final int EARTHQUAKE_SHOW_HANDLE = 1001;
    public static final int EARTHQUAKE_ANIMATION_DURATION_CLOSE = 567;
    public static final int EARTHQUAKE_ANIMATION_DURATION_RESET = 367;
    public static final int EARTHQUAKE_ANIMATION_DURATION_INTENSITY = 500;
    public static final int DEAD_ZONE_WARNING_TIME_NODE = -9;
    /**
     * At -1, SHOCK_LEVEL_DEFAULT lies outside the 1 to 4 run of the other levels, so it never
     * equals any of them.
     */
    public static final int SHOCK_LEVEL_DEFAULT = -1;
    public static final int SHOCK_LEVEL_SLIGHT = 1;
    public static final int SHOCK_LEVEL_STRONGER = 2;
    public static final int SHOCK_LEVEL_DAMAGE = 3;
    public static final int SHOCK_LEVEL_DESTRUCTIVE = 4;
    /**
     * Ascending lower bounds of 3.0, 5.0 and 7.0, named after the stronger, damage and destructive
     * levels; no bound is given for SHOCK_LEVEL_SLIGHT.
     */
    public static final float INTENSITY_STRONGER_LOWER_LIMIT = 3.0f;
    public static final float INTENSITY_DAMAGE_LOWER_LIMIT = 5.0f;
    public static final float INTENSITY_DESTRUCTIVE_LOWER_LIMIT = 7.0f;

    public static final String GOVLIST_TYPE = "govList";
    public static final String EARTHQUAKE_TYPE = "earthquake";
    public static final String SIGNATURE_TYPE = "signature";

    /**
     * Three distinct job IDs; any new ID should differ from all of them so each job is
     * identifiable by its ID alone.
     */
    public static final int NOTIFICATION_SYNC_JOB_ID = 2020042215;
    public static final int NTP_SYNC_JOB_ID = 2020042214;
    public static final int EARTHQUAKE_REGISTER_PUSHMESSAGE_JOB_ID = 2021110115;
    /**
     * Two sets of three channel ID strings, the second set with _new appended; all six are
     * distinct.
     */
    public static final String EARTHQUAKE_NOTIFICATION_CHANNEL_ID = "earthquake_notification_channel_id";
    public static final String EARTHQUAKE_NOTIFICATION_CHANNEL_DEFAULT_ID = "earthquake_notification_channel_default_id";
    public static final String EARTHQUAKE_NOTIFICATION_CHANNEL_LOW_ID = "earthquake_notification_channel_low_id";
    public static final String EARTHQUAKE_NOTIFICATION_CHANNEL_ID_NEW = "earthquake_notification_channel_id_new";
    public static final String EARTHQUAKE_NOTIFICATION_CHANNEL_DEFAULT_ID_NEW = "earthquake_notification_channel_default_id_new";
    public static final String EARTHQUAKE_NOTIFICATION_CHANNEL_LOW_ID_NEW = "earthquake_notification_channel_low_id_new";

    public static final String WARNING_EXPIRE_TIME = "warning_expire_time";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String LOCATION_UPDATE_TIME = "location_update_time";
    public static final String POSITION_UPDATE_TIME = "position_update_time";
    public static final String COLUMN_LATITUDE = "LATITUDE";
    public static final String COLUMN_LONGITUDE = "LONGITUDE";
    public static final String COLUMN_LAST_SUCCESSFUL_UPDATE_LOCATION_TIME = "LAST_SUCCESSFUL_UPDATE_LOCATION_TIME";
    /**
     * Concatenated at compile time into the column name, a space and DESC, which sorts newest
     * first on the last successful update time.
     */
    public static final String DEFAULT_SORT_ORDER = COLUMN_LAST_SUCCESSFUL_UPDATE_LOCATION_TIME + " DESC";
    /**
     * In these patterns HH is the 24-hour field, so a quarter past three in the afternoon formats
     * as 15:15 under FORMATTIME_HOUR_MIN; MM is month and mm is minute.
     */
    public static final String FORMATTIME_YEAR_MONTH_DAY_HOUR_MIN_SECOND = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMATTIME_HOUR_MIN_SECOND = "HH:mm:ss";
    public static final String FORMATTIME_HOUR_MIN = "HH:mm";
    public static final String LOCATE_EXPIRE_TIME = "locate_expire_time";

    /**
     * Two-letter ISO 3166-1 country codes in uppercase.
     */
    public static final String COUNTRY_ISO_CN = "CN";
    public static final String COUNTRY_ISO_ID = "ID";
    public static final String INVALID_REGION_CODE = "00";
    public static final String BOOTREG_PACKAGE_NAME = "com.coloros.bootreg";
    /**
     * Captured once when this class initializes; a later change to PackageNameHolder.packageName
     * is not seen here.
     */
    public static final String PACKAGE_NAME = PackageNameHolder.packageName;
    /**
     * A fully qualified name taken from the class literal, so it follows the activity if the class
     * is renamed or moved.
     */
    public static final String EARTHQUAKE_WARING_ACTIVITY_NAME = EarthquakeWarningActivity.class.getName();

    public static final String START_TYPE = "start_type";
    public static final String EARTHQUAKE_WARNING_INFO = "warning_info";
    public static final String IS_LOCATION_NEED_PARSE = "is_location_need_parse";

    public static final String PUSH_TYPE = "type";
    public static final String PUSH_DATA = "data";
    public static final String KEY_PAGE = "key_page";
    public static final String MARK_APPLICATION_AREA = "page_application_area";

    public static final String MARK_PAGE_SOS_POLICY = "page_sos_policy";

    public static final String MARK_EARTHQUAKE_DISCLAIMER = "page_earthquake_disclaimer";
    public static final String HOST_PROHIBITED_SHOW_CARD_AREA_PATH = "/notice/word";
    public static final String HOST_GOV_SIGNATURE_PATH = "/signature/version/";


    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String COUNTY = "county";
    public static final String LOCATION = "location";
    public static final String APP_NAME = "app_name";
    public static final int EARTHQUAKE_NOTIFICATION_CAN_CANCEL = 1;
    public static final int EARTHQUAKE_NOTIFICATION_CAN_NOT_CANCEL = 2;
    public static final int EARTHQUAKE_SOURCE_TYPE_PUSH = 1;
    public static final int EARTHQUAKE_SOURCE_TYPE_NOTIFICATION = 2;
    public static final int NUMBER_4 = 4;
    public static final int NUMBER_6 = 6;
    //黑白名单
    public static final String GOV_FORBID_WARNING_LIST_KEY = "gov_forbid_warning_list_key";
    public static final String GOV_SIGNATURE_LIST_KEY = "gov_signature_list_key";
    public static final String GOV_SIGNATURE_VERSION = "gov_signature_version";
    /**
     * Each key above has a twin with _for_test appended, so stored values for the test server and
     * for production never share a key.
     */
    public static final String GOV_FORBID_WARNING_LIST_KEY_FOR_TEST = "gov_forbid_warning_list_key_for_test";
    public static final String GOV_SIGNATURE_LIST_KEY_FOR_TEST = "gov_signature_list_key_for_test";
    public static final String GOV_SIGNATURE_VERSION_FOR_TEST = "gov_signature_version_for_test";
    /**
     * The preference key getUploadHost reads through BrivitorPrefs whenever the test server is
     * selected.
     */
    public static final String KEY_TEST_HOST = "test_host";
    private static final String HOST_UPLOAD_URL = "https://disaster.example";

    public static final String FROM_SOS_EARTHQUAKE_CARD = "from_sos_earthquake_card";

    public static final String KEY_NTP_SYNC_TIME_OFFSET = "ntp_sync_time_offset";
    public static final String KEY_NTP_SYNC_FAILED_TIMES = "ntp_sync_failed_times";
    public static final int NTP_REQUEST_TIMEOUT = 30_000; //ms, 30s
    public static final int NTP_DAILY_SYNC_MAX_TIMES = 3;
    public static final String NTP_TEST_FREQUENCY_KEY = "ntp_test_frequency_key";

    /**
     * One minute as 60 × 1000 = 60,000, typed int; multiply it by a long before scaling it to many
     * days, to stay clear of int overflow.
     */
    public static final int MINUTE_MILLISECONDS = 60000;

    public static final String PACKAGENAME_GAODE = "com.autonavi.minimap";
    public static final String PACKAGENAME_BAIDU = "com.baidu.BaiduMap";
    public static final String PACKAGENAME_SCENESERVICE = "com.coloros.sceneservice";

    public static final String UPLOAD_RANGE_TIME = "upload_range_time";
    public static final int SCREEN_BRIGHTNESS_MAX = 255;

    public static final int COLORSNACKBAR_AUTO_DISAPPEAR_TIME = 2000;

    /**
     * Appends /notice/word to the chosen host; in test mode with no stored host the result is just
     * /notice/word.
     */
    public static String getProhibitedShowCardAreaPathUrl(boolean isTestServer) {
        return getUploadHost(isTestServer) + HOST_PROHIBITED_SHOW_CARD_AREA_PATH;
    }

    /**
     * The result ends in a slash because the path constant does; with an empty test host it is
     * /signature/version/ alone.
     */
    public static String getGovSignatureUrl(boolean isTestServer) {
        return getUploadHost(isTestServer) + HOST_GOV_SIGNATURE_PATH;
    }

    /**
     * In test mode the host is read from BrivitorPrefs under KEY_TEST_HOST on every call. If none is
     * stored, the empty default leaves the built URLs with no host, only the path.
     */
    public static String getUploadHost(boolean isTestServer) {
        // Every path joined to this host begins with a slash, so a stored test host ending in a
        // slash gives a double slash in the built URL.
        return isTestServer
                ? BrivitorPrefs.INSTANCE.getString(KEY_TEST_HOST, "")
                : HOST_UPLOAD_URL;
    }
}
