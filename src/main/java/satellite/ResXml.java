package satellite;

import com.oplus.sos.R;

/**
 * Preference screen XML resources of the app (R.xml), under the names that the code reads.
 */
public final class ResXml {
    private ResXml() {
    }

    // main settings screen and start
    public static final int sosHelperSettings = R.xml.sos_helper_settings;

    // settings screens, dialogs and view models
    public static final int sosSettings = R.xml.sos_settings;
    public static final int autoCallSettings = R.xml.auto_call_settings;
    public static final int sos_about = R.xml.sos_about;
    public static final int function_about = R.xml.function_about;
    public static final int consulateProtectionPreferences = R.xml.consulate_protection_preferences;

    // low battery, messages and location sharing
    public static final int lowbattery_new_setting = R.xml.lowbattery_new_setting;
    public static final int low_battery_panel_preference = R.xml.low_battery_panel_preference;
    public static final int preference_low_battery_send_panel = R.xml.preference_low_battery_send_panel;
    public static final int share_location_preference = R.xml.share_location_preference;

    // utilities

    // platform, work mode and services

    // earthquake warning

    // emergency call and its reports

    // first-aid card

    // background jobs and migration

    // system entry points
    public static final int emergencyCallSettings = R.xml.sos_settings;
    public static final int emergencyContactsSettings = R.xml.emergency_contacts_preferences;
    public static final int consulateProtectionSettings = R.xml.consulate_protection_preferences;

    // cloud sync

    // statistics and network

    // satellite
}
