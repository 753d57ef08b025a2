/*
 * Static helpers for the low-battery SOS feature: they decide whether the feature may run, keep
 * its contacts and panel settings in shared preferences, show the settings dialogs it needs, and
 * send the emergency SMS. Contacts live in two preference files, one for the list saved in
 * settings and one for the SOS panel's own selection, each keyed by phone number with the display
 * name as value; sending paths go through getSmsNumbers, which refuses lists longer than five.
 * Sending builds one text from a fixed prefix, the panel or default message and, when available, a
 * map link with the current time, then hands it to SmsManager for each contact on the work-mode
 * subscription, with a SendStatusReceiver broadcast carrying the send type. Callers check
 * availability and requirements (SIM, airplane mode, location service) first; the dialogs either
 * open the matching settings page or, for location, send without it. Panel-only data can be wiped
 * after a send, so later reads fall back to the defaults.
 */
package com.oplus.sos.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.location.LocationDataBean;
import app.location.SosContact;
import app.sharelocation.LocationShareMessages;
import lowbattery.model.LowBatteryPrefs;
import strings.PrefStringRes;
import satellite.AppContextHolder;
import satellite.BuildFlags;
import satellite.StringRes;
import sos.lowbattery.TimeRange;
import sos.notification.LowBatteryNotifier;
import sos.statistics.SosStatistics;

import com.coloros.contacts.common.ContactParcelable;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.sos.lowbattery.EditPreferenceFragment;
import com.oplus.sos.mms.SendStatusReceiver;
import com.oplus.sos.service.LowBatteryService;
import com.oplus.sos.ui.BaseActivity;
import com.oplus.sos.workmode.DefaultWorkConfig;
import com.oplus.sos.workmode.WorkConfig;
import com.oplus.sos.workmode.WorkModeManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LowBatteryUtils {
    /**
     * File names for the two contact stores: the contacts saved in settings and the SOS panel's
     * separate selection.
     */
    private static final String LOW_BATTERY_CONTACT_LIST = "lowbattery_contact_list";
    private static final String LOW_BATTERY_PANEL_CONTACT_LIST = "lowbattery_panel_contact_list";
    private static final String TAG = "LowBatteryUtils";

    /**
     * Returns true only when the quiet-period switch is on and the current minute falls inside the
     * stored from/to window, with both ends inclusive. Hours and minutes come from
     * Calendar.HOUR_OF_DAY and MINUTE (fields 11 and 12), so all three values are minute counts
     * from 0 to 1439. Example with the defaults 06:00–19:00: from is 360, to is 1140, and 12:00
     * gives 720, which is inside.
     */
    public static boolean isCurrentTimeInNotRemindTime(Context context) {
        if (!isNotRemindTimeSwitchOn(context)) {
            LogUtil.logDebugTagged(TAG, "NotRemindTimeSwitch is off ");
            return false;
        }
        TimeRange timeRange = getNotRemindTimeConfig();
        Calendar calendar = Calendar.getInstance();
        int currentSumMin = toMinutes(calendar.get(11), calendar.get(12));
        int fromTimeSumMin = toMinutes(timeRange.getFromHour(), timeRange.getFromMinute());
        int toTimeSumMin = toMinutes(timeRange.getToHour(), timeRange.getToMinute());
        // Example of the wrapping case: from 22:00 (1320) to 07:00 (420) makes
        // isToTimeMoreThanFrom false, so 23:30 (1410, at least 1320) and 06:00 (360, at most 420)
        // count as inside, while 12:00 (720) does not.
        boolean isToTimeMoreThanFrom = isToTimeAfterFromTime(timeRange.getFromHour(), timeRange.getFromMinute(), timeRange.getToHour(), timeRange.getToMinute());
        boolean isDuringNotRemindTime = false;
        // When the end time is before the start time, the period wraps past midnight
        if (isToTimeMoreThanFrom ? currentSumMin <= toTimeSumMin && currentSumMin >= fromTimeSumMin : currentSumMin >= fromTimeSumMin || currentSumMin <= toTimeSumMin) {
            isDuringNotRemindTime = true;
        }
        LogUtil.logDebugTagged(TAG, "isCurrentTimeDuringNotRemindTime = " + isDuringNotRemindTime + "isToTimeMoreThanFrom = " + isToTimeMoreThanFrom + ", currentSumMin = " + currentSumMin + ", fromTimeSumMin = " + fromTimeSumMin + ", toTimeSumMin = " + toTimeSumMin);
        return isDuringNotRemindTime;
    }

    /**
     * Checks only the GPS provider, so a device with only network location enabled reports false;
     * a null context or a missing LocationManager also gives false.
     */
    public static boolean isLocationServiceOn(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService("location");
        if (lm != null) {
            boolean gps = lm.isProviderEnabled("gps");
            LogUtil.logDebugTagged(TAG, "isLocationServiceOn : gps = " + gps);
            if (gps) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when PermissionUtils2 finds no denied permission among its SMS-and-location set
     * and false as soon as one is denied; no contact list is read here.
     */
    public static boolean isEmergencyContactsEmpty(Context context) {
        return PermissionUtils2.getDeniedPermissions(context, PermissionUtils2.smsAndLocationPermissions).size() == 0;
    }

    /**
     * Every permission is checked even after one fails, and a single PERMISSION_DENIED (-1) makes
     * the result false. Null inputs give false, while an empty array gives true because the loop
     * never runs.
     */
    public static boolean hasTargetPermissions(Context context, String[] permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        boolean isHaveTargetPermission = true;
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) == -1) {
                isHaveTargetPermission = false;
            }
        }
        LogUtil.logDebugTagged(TAG, "isHaveTargetPermission = " + isHaveTargetPermission);
        return isHaveTargetPermission;
    }

    /**
     * When GPS is off this both shows the location-service dialog and returns false.
     * isFromSOSPanel and isFinish are only passed on to that dialog, where they decide which
     * buttons finish the activity and which contact list a send-without-location uses.
     */
    public static boolean checkLocationServiceAndShowDialog(Activity activity, Context context, boolean isFromSOSPanel, boolean isFinish) {
        if (activity == null || context == null) {
            return false;
        }
        boolean isLocation = isLocationServiceOn(context);
        if (!isLocation) {
            showLocationServiceDialog(activity, context, isFromSOSPanel, isFinish);
        }
        LogUtil.logDebugTagged(TAG, "isLocationServiceOn: " + isLocation);
        return isLocation;
    }

    /**
     * A fix counts as fresh when it is under 300 seconds old. The difference is divided by 1000
     * with integer truncation, so 299,999 ms gives 299 and is valid while 300,000 ms gives 300 and
     * is not; a time in the future gives a negative age and is also valid.
     */
    public static boolean isLocationTimeValid(long clickTime) {
        long nowtime = System.currentTimeMillis();
        boolean isValid = (nowtime - clickTime) / 1000 < 300;
        Log.d(TAG, "isValid: " + isValid + ", clickTime " + nowtime + ", nowtime " + clickTime);
        return isValid;
    }

    /**
     * Membership is by exact key, so the number must be in the same form used when saving; a
     * differently formatted variant of a stored number is not found.
     */
    public static boolean isContactSaved(Context context, String newContactNumber, boolean isFromSOSPanel) {
        return getLowBatteryContactPreferences(context, isFromSOSPanel).contains(newContactNumber);
    }

    /**
     * The three getters below read the default preference file with different defaults: location
     * sharing defaults to on, while the quiet-period switch and the feature switch default to off.
     */
    public static boolean isLocationSwitchOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_switch_key_lowbattery_location", true);
    }

    public static boolean isNotRemindTimeSwitchOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_switch_key_lowbattery_not_remind_time", false);
    }

    public static boolean isLowBatterySettingsSwitchOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("switch_key_lowbattery_settings", false);
    }

    /**
     * When no usable SIM is found and isShowPage is set, a dialog offers the SIM settings screen,
     * whose activity class depends on the OS version, with OS 22 or later using the newer class.
     * The dialog gets an empty action, so jumpToTargetPage takes its explicit-class path. The
     * result is false whether or not the dialog is shown.
     */
    private static boolean checkSimAvailable(Activity activity, Context context, boolean isShowPage, boolean isFinish) {
        boolean isSIMAvailable = new SimInfoManager().isSlotUsable(-1);
        if (!isSIMAvailable) {
            if (isShowPage) {
                String simSettingsAction = "com.android.simsettings.activity.OppoSimSettingsActivity";
                if (OsVersionUtils.INSTANCE.isOs22OrLater()) {
                    simSettingsAction = "com.android.simsettings.activity.OplusSimSettingsActivity";
                }
                showAirplaneModeOrSimDialog(activity, isFinish, context, context.getString(StringRes.dialog_go_to_settings), context.getString(StringRes.dialog_cancel), context.getString(StringRes.sim_unavailable_title), "com.android.phone", "", simSettingsAction);
            }
            return false;
        }
        return true;
    }

    /**
     * Three gates must all hold: a supported OS version, the build-time feature flag, and the
     * SystemUI meta-data entry read by isSosLowBatteryEnabled. The OS check comes first and
     * returns early.
     */
    public static boolean isLowBatteryAvailable(Context context) {
        boolean isAvailable = false;
        if (!OsVersionUtils.isSupported()) {
            return false;
        }
        if (BuildFlags.FEATURE_ENABLED && isSosLowBatteryEnabled(context)) {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Reads the meta-data value sos_low_battery_enable from the com.android.systemui package
     * through SOSCommonUtil and compares it with the string true, so this gate depends on that
     * package and not on this app's preferences.
     */
    public static boolean isSosLowBatteryEnabled(Context context) {
        return SOSCommonUtil.hasMetaData(context, "com.android.systemui", "sos_low_battery_enable", "true");
    }

    /**
     * Equal times count as after, so a window such as 08:00–08:00 is treated as non-wrapping and
     * covers only that minute; only a strictly earlier end time is treated as crossing midnight.
     */
    public static boolean isToTimeAfterFromTime(int fromHour, int fromMin, int toHour, int toMin) {
        int fromSumMin = toMinutes(fromHour, fromMin);
        int toSumMin = toMinutes(toHour, toMin);
        LogUtil.logDebugTagged(TAG, "isToTimeMoreThanFrom, fromHour = " + fromHour + ", fromMin = " + fromMin + ", toHour = " + toHour + ", toMin = " + toMin + ", fromSumMin = " + fromSumMin + ", toSumMin = " + toSumMin);
        return fromSumMin <= toSumMin;
    }

    /**
     * Reads the status extra from the battery-changed broadcast requested without a receiver, with
     * -1 as the default when no status is present. Only BATTERY_STATUS_CHARGING (2) and
     * BATTERY_STATUS_FULL (5) count as charging, so a full battery still on the charger also
     * blocks the feature.
     */
    public static boolean isCharging(Context context) {
        Intent batteryChangedIntent = ReceiverCompat.registerReceiver(context, null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        int status = IntentUtil.getIntExtraSafely(batteryChangedIntent, "status", -1);
        boolean isCharging = true;
        if (!(status == 2 || status == 5)) {
            isCharging = false;
        }
        // The lambda needs an effectively final copy, because isCharging is reassigned above.
        boolean chargingState = isCharging;
        LogUtil.logDebugLazy(TAG, () -> buildChargingLog(chargingState));
        return isCharging;
    }

    /**
     * Gate used before starting the notification service: the feature must be available, the
     * device not charging, and the current time outside the quiet period. The checks short-circuit
     * in this order, so the battery status and time window are only read on devices where the
     * feature is available.
     */
    public static boolean canEnableLowBattery(Context context) {
        return isLowBatteryAvailable(context) && !isCharging(context) && !isCurrentTimeInNotRemindTime(context);
    }

    /**
     * Converts to minutes since midnight, for example 7:30 becomes 450; no range check is done on
     * the inputs.
     */
    private static int toMinutes(int hour, int minute) {
        return (hour * 60) + minute;
    }

    /**
     * Resets everything the SOS panel stored for one send: its custom message, its contact file
     * and its location switch. Afterwards getMessageContent falls back to the default text and
     * isPanelLocationSwitchOn falls back to the general location switch. It works on the
     * application context, so it needs no caller context.
     */
    public static void clearLowBatteryPanelPreferences() {
        LogUtil.logInfoTagged(TAG, "clearLowbatteryPanelSharedPreference");
        if (PrefsHelper.hasKey("lowbattery_message_panel_content")) {
            PrefsHelper.remove("lowbattery_message_panel_content");
        }
        ArrayList<SosContact> mContactsList = getContactsFromPreferences(AppContextHolder.getContext(), true);
        // Saving an empty list makes saveLowBatteryContacts clear the whole panel file; the size
        // check skips that write when the file is already empty.
        if (mContactsList.size() > 0) {
            ArrayList<SosContact> emptyContactsList = new ArrayList<>();
            saveLowBatteryContacts(AppContextHolder.getContext(), emptyContactsList, true);
        }
        if (PrefsHelper.hasKey("pref_switch_key_lowbattery_panel_location")) {
            PrefsHelper.remove("pref_switch_key_lowbattery_panel_location");
        }
    }

    /**
     * Only rewrites the name of a number already in the chosen file; an unknown number is not
     * added. The stored value goes through SOSUtils.getSavedContactName with the same arguments
     * used when contacts are first added, so names keep one stored form; an empty or null name
     * becomes an empty string first.
     */
    public static void updateContactName(Context context, SosContact sosContact, boolean isForSOSPanel) {
        if (sosContact != null) {
            SharedPreferences sp = getLowBatteryContactPreferences(context, isForSOSPanel);
            SharedPreferences.Editor editor = sp.edit();
            String key = sosContact.getNumber();
            String value = sosContact.getName();
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            if (sp.contains(key)) {
                editor.putString(key, SOSUtils.getSavedContactName(value, "sos", " "));
                editor.apply();
            }
        }
    }

    /**
     * Builds a 12-hour time such as 2:5PM for 14:05: the hour comes from Calendar.HOUR (field 10),
     * the minute from MINUTE (field 12) without zero padding, and the suffix from AM_PM (field 9),
     * where 0 means AM. The string fills the time slot of the SMS location line.
     */
    public static String getCurrentTimeString() {
        Calendar calendar = Calendar.getInstance();
        String amOrPm = "AM";
        if (calendar.get(9) != 0) {
            amOrPm = "PM";
        }
        String hour = String.valueOf(calendar.get(10));
        String min = String.valueOf(calendar.get(12));
        String currentTime = hour + ":" + min + amOrPm;
        Log.d(TAG, "currentTime " + currentTime + "amorpm " + amOrPm + "hour " + hour + "min " + min);
        return currentTime;
    }

    /**
     * Writes each contact as number to name in the chosen file. A non-empty list only adds or
     * overwrites keys, so numbers missing from the list stay stored; single removals go through
     * removeLowBatteryContact, and only an empty list clears the whole file. A null list changes
     * nothing, and writes are applied asynchronously.
     */
    public static void saveLowBatteryContacts(Context context, ArrayList<SosContact> contactsList, boolean isFromSOSPanel) {
        LogUtil.logDebugTagged("updateLowBatteryContacts", ", isFromPanel: " + isFromSOSPanel);
        if (contactsList != null) {
            SharedPreferences sp = getLowBatteryContactPreferences(context, isFromSOSPanel);
            SharedPreferences.Editor editor = sp.edit();
            if (contactsList.size() > 0) {
                Iterator<SosContact> it = contactsList.iterator();
                while (it.hasNext()) {
                    SosContact sosContact = it.next();
                    String key = sosContact.getNumber();
                    String value = sosContact.getName();
                    if (TextUtils.isEmpty(value)) {
                        value = "";
                    }
                    editor.putString(key, value);
                }
            } else {
                LogUtil.logDebugLazy(TAG, () -> buildRemoveAllContactsLog(isFromSOSPanel));
                editor.clear();
            }
            editor.apply();
        }
    }

    /**
     * Needs either fine or coarse location permission; with neither it returns null without
     * asking. Among all enabled providers it keeps the fix with the newest timestamp, so a GPS fix
     * from ten seconds ago beats a network fix from a minute ago. Any exception is logged and the
     * best fix found so far, possibly null, is returned.
     */
    public static Location getLastKnownLocation(Context context) {
        Log.d(TAG, "getLastKnownLocation");
        Location bestLocation = null;
        if (context == null) {
            return null;
        }
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0 && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            LogUtil.logDebugTagged(TAG, "getLastKnownLocation failed, permissions denied.");
            return null;
        }
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService("location");
            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                Log.d(TAG, "provider " + provider);
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (bestLocation == null || location.getTime() > bestLocation.getTime())) {
                    bestLocation = location;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getLocationManager error: + " + e);
        }
        return bestLocation;
    }

    /**
     * Stores the feature switch read by isLowBatterySettingsSwitchOn; any failure is only logged.
     */
    public static void setLowBatterySettingsSwitch(Context context, boolean isOpen) {
        try {
            SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = mSharedPref.edit();
            editor.putBoolean("switch_key_lowbattery_settings", isOpen);
            editor.apply();
        } catch (Exception e) {
            LogUtil.logErrorTagged(TAG, "isLowBatteryMessageSwitchOn e=" + e.getMessage());
        }
    }

    /**
     * The context argument is not used; both files are opened on the application context.
     */
    public static SharedPreferences getLowBatteryContactPreferences(Context context, boolean isFromSOSPanel) {
        LogUtil.logDebugTagged(TAG, "getLowBatteryContactPreferences, isFromPanel == " + isFromSOSPanel);
        // Two files keep the panel's one-off contact choice apart from the contacts saved in
        // settings, so panel edits and clearing never touch the saved list.
        if (isFromSOSPanel) {
            return AppContextHolder.getContext().getSharedPreferences(LOW_BATTERY_PANEL_CONTACT_LIST, Context.MODE_PRIVATE);
        }
        return AppContextHolder.getContext().getSharedPreferences(LOW_BATTERY_CONTACT_LIST, Context.MODE_PRIVATE);
    }

    /**
     * Records which notification action was tapped and how long after the last notification. The
     * tag maps to a statistics value; an unknown tag records no action but still records the
     * elapsed time, taken from LowBatteryNotifier.lastNotificationTime and truncated to whole
     * seconds, for example 65,400 ms becomes 65. A null context or empty tag records nothing.
     */
    public static void reportNotificationClick(Context context, String settingTag) {
        if (context != null && !TextUtils.isEmpty(settingTag)) {
            String paraVal;
            switch (settingTag) {
                case "contentIntent":
                    paraVal = "Itself";
                    break;
                case "sendIntent":
                    paraVal = "Send";
                    break;
                case "editIntent":
                    paraVal = "Edit";
                    break;
                default:
                    paraVal = "";
                    break;
            }
            if (!TextUtils.isEmpty(paraVal)) {
                SosStatistics.trackLowBatteryPanel(context, "2001", "handing_notification", paraVal);
            }
            SosStatistics.trackLowBatteryPanel(context, "2001", "handing_time", millisToSeconds(System.currentTimeMillis() - LowBatteryNotifier.lastNotificationTime));
        }
    }

    /**
     * Returns the contacts saved in settings, not the panel selection.
     */
    public static ArrayList<SosContact> getContacts(Context context) {
        return getContactsFromPreferences(context, false);
    }

    /**
     * Turns every entry of the chosen file into a contact, with the key as number and the value
     * cast to String as name. The order is whatever getAll yields, so callers must not rely on it;
     * an empty file gives an empty list, never null.
     */
    public static ArrayList<SosContact> getContactsFromPreferences(Context context, boolean isFromSOSPanel) {
        ArrayList<SosContact> contactsList = new ArrayList<>();
        SharedPreferences sp = getLowBatteryContactPreferences(context, isFromSOSPanel);
        Map<String, ?> allContacts = sp.getAll();
        if (allContacts != null && allContacts.keySet().size() > 0) {
            for (String sosContactNumber : allContacts.keySet()) {
                String sosContactName = (String) allContacts.get(sosContactNumber);
                SosContact sosContact = new SosContact(sosContactNumber, sosContactName);
                contactsList.add(sosContact);
            }
        }
        return contactsList;
    }

    /**
     * Returns the numbers to text, or an empty list when the source list is null, empty or longer
     * than five, so an oversized list sends nothing rather than the first five.
     */
    public static ArrayList<String> getSmsNumbers(Context context, boolean isTrigger) {
        // The panel sends to the contacts picked there; otherwise to the low-battery contacts.
        ArrayList<SosContact> contactsList = isTrigger ? LocationShareMessages.loadSavedContacts() : getContacts(context);
        ArrayList<String> smsContactsList = new ArrayList<>();
        if (contactsList != null && contactsList.size() != 0 && contactsList.size() <= 5) {
            Iterator<SosContact> it = contactsList.iterator();
            while (it.hasNext()) {
                SosContact contact = it.next();
                smsContactsList.add(contact.getNumber());
            }
        }
        return smsContactsList;
    }

    /**
     * The context is not used; the default text comes from LowBatteryPrefs.
     */
    public static String getDefaultPanelContent(Context context) {
        return LowBatteryPrefs.INSTANCE.getMessageContent();
    }

    public static String getNotificationTitle(Context context) {
        return context.getString(StringRes.notification_title);
    }

    /**
     * A stored panel switch wins; until it is set, and after clearLowBatteryPanelPreferences
     * removes it, the result follows the general location switch, which itself defaults to on.
     */
    public static boolean isPanelLocationSwitchOn(Context context) {
        boolean isLocationSwitch = PrefsHelper.getBooleanDefault("pref_switch_key_lowbattery_panel_location");
        LogUtil.logDebugTagged("getLowBatteryPanelLocationSwitchStatus", "" + isLocationSwitch);
        return PrefsHelper.getBoolean("pref_switch_key_lowbattery_panel_location", isLocationSwitchOn(context));
    }

    /**
     * A custom panel message wins; an empty or missing one falls back to the default text, so the
     * SMS body never uses an empty custom entry.
     */
    public static String getMessageContent(Context context) {
        String messageContent = PrefsHelper.getString("lowbattery_message_panel_content", "");
        if (TextUtils.isEmpty(messageContent)) {
            return getDefaultPanelContent(context);
        }
        return messageContent;
    }

    /**
     * Builds the panel's contact summary from the panel file only. Each entry shows the name part
     * returned by SOSUtils.getContactData, or the number when that is empty, and the count picks
     * one of five format strings with that many placeholders; zero or more than five contacts give
     * an empty string. Example: one named and one unnamed contact fill contacts_summary_two with
     * that name and the bare number.
     */
    public static String getContactNamesSummary(Context context) {
        ArrayList<SosContact> contactsList = getContactsFromPreferences(context, true);
        if (contactsList.size() != 0 && contactsList.size() <= 5) {
            String summary = "";
            List<String> mContactsNameList = new ArrayList<>();
            for (int i = 0; i < contactsList.size(); i++) {
                String contactName = SOSUtils.getContactData(contactsList.get(i).getName(), 1);
                if (!TextUtils.isEmpty(contactName)) {
                    mContactsNameList.add(contactName);
                } else {
                    mContactsNameList.add(contactsList.get(i).getNumber());
                }
            }
            int size = contactsList.size();
            if (size == 1) {
                summary = String.format(context.getString(StringRes.contacts_summary_one), mContactsNameList.get(0));
            } else if (size == 2) {
                summary = String.format(context.getString(StringRes.contacts_summary_two), mContactsNameList.get(0), mContactsNameList.get(1));
            } else if (size == 3) {
                summary = String.format(context.getString(StringRes.contacts_summary_three), mContactsNameList.get(0), mContactsNameList.get(1), mContactsNameList.get(2));
            } else if (size == 4) {
                summary = String.format(context.getString(StringRes.contacts_summary_four), mContactsNameList.get(0), mContactsNameList.get(1), mContactsNameList.get(2), mContactsNameList.get(3));
            } else if (size == 5) {
                summary = String.format(context.getString(StringRes.contacts_summary_five), mContactsNameList.get(0), mContactsNameList.get(1), mContactsNameList.get(2), mContactsNameList.get(3), mContactsNameList.get(4));
            }
            return summary;
        }
        return "";
    }

    /**
     * The location_type extra tells LowBatteryService which job to run; startNotificationService
     * passes 2.
     */
    private static Intent buildLocationServiceIntent(Context context, int locationType) {
        Intent serviceIntent = new Intent(context, LowBatteryService.class);
        serviceIntent.putExtra("location_type", locationType);
        return serviceIntent;
    }

    /**
     * Reads the quiet-period bounds, defaulting to 06:00 as start and 19:00 as end when nothing is
     * stored.
     */
    public static TimeRange getNotRemindTimeConfig() {
        return new TimeRange(PrefsHelper.getInt("preference_key_not_remind_from_time_hour", 6), PrefsHelper.getInt("preference_key_not_remind_from_time_min", 0), PrefsHelper.getInt("preference_key_not_remind_to_time_hour", 19), PrefsHelper.getInt("preference_key_not_remind_to_time_min", 0));
    }

    /**
     * Sends to the contacts saved in settings, not the panel selection.
     */
    public static void sendSosSms(Context context, int sendMessageType) {
        prepareAndSendSms(context, sendMessageType, false);
    }

    /**
     * Builds the body as the prefix string plus the panel or default message. Only types 0 and 1
     * try to add a location, and only when a stored first location exists; type 3, used by the
     * send-without-location button, never does. The subscription comes from the current work
     * config, or a fresh DefaultWorkConfig when there is none, and each number is then sent
     * separately with its index as the PendingIntent request code.
     */
    public static void prepareAndSendSms(Context context, int sendMessageType, boolean isForPanel) {
        LogUtil.logDebugTagged(TAG, "prepareAndSendSMS, sendMessageType = " + sendMessageType);
        if (context == null) {
            return;
        }
        StringBuilder mContentStringBuilder = new StringBuilder();
        String mContent = getMessageContent(context);
        mContentStringBuilder.append(context.getResources().getString(PrefStringRes.message_prefix)).append(mContent);
        // Example: with type 1 and a stored location, the text becomes prefix, message, then the
        // location format filled with a time such as 2:5PM and the map link.
        if (sendMessageType == 0 || sendMessageType == 1) {
            String location = getLocationMessage(context);
            if (!TextUtils.isEmpty(location)) {
                mContentStringBuilder.append(String.format(context.getString(StringRes.location_message_format), getCurrentTimeString(), location));
            }
        }
        String message = mContentStringBuilder.toString();
        WorkConfig workConfig = WorkModeManager.INSTANCE.getWorkConfig();
        int defaultSubId = workConfig != null ? workConfig.getDefaultSubId() : new DefaultWorkConfig().getDefaultSubId();
        ArrayList<String> smsContactsList = getSmsNumbers(context, isForPanel);
        // No SMS is sent when there are no numbers or more than five.
        if (smsContactsList == null || smsContactsList.size() > 5 || smsContactsList.size() <= 0) {
            LogUtil.logErrorTagged(TAG, "prepareAndSendSMS error, smsContactsList size = " + smsContactsList.size());
            return;
        }
        for (int i = 0; i < smsContactsList.size(); i++) {
            sendSmsToContact(context, sendMessageType, message, defaultSubId, smsContactsList, i);
        }
    }

    /**
     * Clearing happens only after prepareAndSendSms returns, because that call still reads the
     * panel message, contacts and switches that clearLowBatteryPanelPreferences removes.
     */
    public static void sendSmsAndMaybeClear(Context context, int sendMessageType, boolean isForPanel, boolean isNeedClearPanelData) {
        LogUtil.logDebugLazy(TAG, () -> buildPrepareSmsLog(isNeedClearPanelData));
        prepareAndSendSms(context, sendMessageType, isForPanel);
        if (isNeedClearPanelData) {
            clearLowBatteryPanelPreferences();
        }
    }

    /**
     * Starts LowBatteryService with the given location_type as a plain service; a start failure is
     * logged and otherwise ignored.
     */
    public static void startLocationService(Context context, int type) {
        if (context == null) {
            return;
        }
        Intent intent = buildLocationServiceIntent(context, type);
        try {
            context.startService(intent);
        } catch (Exception e) {
            Log.e("LowBatteryUtilsstartLowBatteryLocationService, ", "start location failed" + e);
        }
    }

    /**
     * Starts only when canEnableLowBattery passes, using the foreground-start helper in IntentUtil
     * with location_type 2; a false return is logged.
     */
    public static void startNotificationService(Context context) {
        if (context != null && canEnableLowBattery(context)) {
            Intent intent = buildLocationServiceIntent(context, 2);
            if (!IntentUtil.startLocationForegroundService(context, intent)) {
                Log.e("LowBatteryUtilsstartLowBatteryNotificationService, ", "start failed");
            }
        }
    }

    /**
     * Merges contacts picked in the contact picker into the chosen file, keeping at most five.
     * Each primary number is stripped of separators unless it holds letters or is an e-mail
     * address, then skipped if invalid, an e-mail, already saved or already taken earlier in this
     * batch. Example: with three saved and four valid new picks, two are added and the loop stops
     * at five. The file is written, and an EditPreferenceFragment refreshed, only when something
     * was added.
     */
    public static void onAddNewContactsResult(Intent data, BaseActivity activity, boolean isForPanel, Fragment fragment) {
        LogUtil.logDebugTagged(TAG, "addNewContactsCallBack: " + isForPanel);
        ArrayList<SosContact> mContactsList = getContactsFromPreferences(activity, isForPanel);
        // Nothing is read from the result when the list is already full or no fragment was given.
        if (mContactsList.size() >= 5 || fragment == null) {
            return;
        }
        ArrayList<ContactParcelable> result = null;
        // A null data intent or an unreadable extra throws inside the try, leaving result null so
        // nothing changes.
        try {
            result = data.getParcelableArrayListExtra("SELECTED_CONTACTS");
        } catch (Exception e) {
            Log.e(TAG, "get data has an error :" + e);
        }
        if (result != null) {
            int sizeBefore = mContactsList.size();
            // Tracks numbers accepted in this batch, because isContactSaved only sees what is
            // already stored.
            Map<String, String> contactList = new HashMap<>();
            for (ContactParcelable contact : result) {
                String number = contact.getPrimaryPhone();
                if (SOSUtils.isAlphaNumber(number) || SOSUtils.isNumberWithAlphabet(number) || SOSUtils.isEmailAddress(number)) {
                    Log.d(TAG, "do not strip this number = " + SOSUtils.changePhoneNumber(number));
                } else {
                    number = PhoneNumberUtils.stripSeparators(number);
                }
                String name = contact.getName();
                if (!SOSUtils.isValidAddress(number, true) || SOSUtils.isEmailAddress(number) || isContactSaved(activity, number, isForPanel) || contactList.containsKey(number)) {
                    LogUtil.logDebugTagged(TAG, "new contact's number is not valid, number=" + SOSUtils.changePhoneNumber(number));
                } else {
                    mContactsList.add(new SosContact(number, SOSUtils.getSavedContactName(name, "sos", " ")));
                    contactList.put(number, SOSUtils.getSavedContactName(name, "sos", " "));
                    if (mContactsList.size() >= 5) {
                        break;
                    }
                }
            }
            if (sizeBefore != mContactsList.size()) {
                saveLowBatteryContacts(activity, mContactsList, isForPanel);
                if (fragment instanceof EditPreferenceFragment) {
                    ((EditPreferenceFragment) fragment).updateContactsList();
                }
            }
        }
    }

    /**
     * Stops LowBatteryService whatever job it was started for; a null context throws here.
     */
    public static void stopLowBatteryService(Context context) {
        LogUtil.logDebugTagged(TAG, "stop service LowBatteryService");
        Intent locationIntent = new Intent(context, LowBatteryService.class);
        context.stopService(locationIntent);
    }

    /**
     * Returns true only when a usable SIM is present and airplane mode is off. Without isShowPage
     * the activity is dropped so no dialog can appear; with it an activity is required. The SIM
     * check runs first and the airplane dialog is shown only if the SIM passed, so at most one
     * dialog opens per call; airplane mode is still checked when the SIM fails, but the result is
     * already false.
     */
    public static boolean checkRequirementsMet(Activity activity, Context context, boolean isShowPage, boolean isFinish) {
        if (!isShowPage) {
            activity = null;
        }
        if (context == null || (isShowPage && activity == null)) {
            return false;
        }
        boolean isSIMAvailable = checkSimAvailable(activity, context, isShowPage, isFinish);
        boolean isAirplaneModeOn = checkAirplaneMode(activity, context, isShowPage && isSIMAvailable, isFinish);
        boolean isRequirementsHave = !isAirplaneModeOn && isSIMAvailable;
        LogUtil.logDebugTagged("LowBatteryUtils, checkAirplaneModeAndSimStatus ", ", isAirplaneModeOn = " + isAirplaneModeOn + ", isSimAvailable = " + isSIMAvailable + ", isRequirementsHave = " + isRequirementsHave);
        return isRequirementsHave;
    }

    /**
     * Removes the entry keyed by the contact's number; the name is not compared, and a null
     * contact does nothing.
     */
    public static void removeLowBatteryContact(Context context, SosContact sosContact, boolean isFromSOSPanel) {
        LogUtil.logDebugLazy(TAG, () -> buildRemoveContactLog(isFromSOSPanel));
        if (sosContact != null) {
            SharedPreferences sp = getLowBatteryContactPreferences(context, isFromSOSPanel);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(sosContact.getNumber());
            editor.apply();
        }
    }

    /**
     * Sends to the panel contacts when any exist, else to the settings contacts. The last known
     * fix counts only when under five minutes old; then the map link is appended if it is
     * non-empty and the panel location switch is on, and every SMS goes out as type 1. Without a
     * fresh fix each SMS is type 2 with the plain message. Panel data is cleared afterwards when
     * requested.
     */
    public static void sendSmsWithOptionalLocation(Context context, boolean isNeedClearPanelData) {
        Log.d(TAG, "sendSmsWithBiasOrNoLocation,isNeedClearPanelData=" + isNeedClearPanelData);
        if (context == null) {
            return;
        }
        Location lastKnownLocation = getLastKnownLocation(context);
        ArrayList<String> smsContactsList = getSmsNumbers(context, false);
        ArrayList<String> mTriggerContactList = getSmsNumbers(context, true);
        if (mTriggerContactList.size() != 0) {
            smsContactsList = mTriggerContactList;
        }
        String message = context.getResources().getString(PrefStringRes.message_prefix) + getMessageContent(context);
        WorkConfig workConfig = WorkModeManager.INSTANCE.getWorkConfig();
        int defaultSubId = workConfig != null ? workConfig.getDefaultSubId() : new DefaultWorkConfig().getDefaultSubId();
        // Example: a fix taken two minutes ago with the panel switch off still sends type 1, but
        // without the link; a fix six minutes old sends type 2.
        if (lastKnownLocation != null && isLocationTimeValid(lastKnownLocation.getTime())) {
            String locationUrl = LocationShareMessages.buildAmapLink(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            if (!TextUtils.isEmpty(locationUrl) && isPanelLocationSwitchOn(context)) {
                message = message + String.format(context.getString(StringRes.location_message_format), getCurrentTimeString(), locationUrl);
                LogUtil.logDebugTagged(TAG, "sendSmsWithBiasOrNoLocation + locationUrl is not empty");
            }
            for (int i = 0; i < smsContactsList.size(); i++) {
                sendSmsToContact(context, 1, message, defaultSubId, smsContactsList, i);
            }
        } else {
            LogUtil.logDebugTagged(TAG, "sendSmsWithBiasOrNoLocation + locationUrl is inValid");
            for (int i2 = 0; i2 < smsContactsList.size(); i2++) {
                sendSmsToContact(context, 2, message, defaultSubId, smsContactsList, i2);
            }
        }
        if (isNeedClearPanelData) {
            clearLowBatteryPanelPreferences();
        }
    }

    /**
     * Writing this key overrides the general location switch for the panel until
     * clearLowBatteryPanelPreferences removes it.
     */
    public static void setPanelLocationSwitch(boolean switchOpen) {
        PrefsHelper.putBoolean("pref_switch_key_lowbattery_panel_location", switchOpen);
    }

    /**
     * An empty message or null context is ignored, so this cannot clear the custom text;
     * clearLowBatteryPanelPreferences does that.
     */
    public static void setPanelMessageContent(String messageContent, Context context) {
        if (!TextUtils.isEmpty(messageContent) && context != null) {
            PrefsHelper.putString("lowbattery_message_panel_content", messageContent);
        }
    }

    /**
     * Shows a dialog titled btnTitle with a settings button and a cancel button, or nothing when
     * activity or context is null. The settings button opens the target page through
     * jumpToTargetPage with the given package, action and class; both buttons finish the activity
     * only when isFinish is set.
     */
    public static void showAirplaneModeOrSimDialog(Activity activity, boolean isFinish, Context context, String btnMessageOk, String btnMessageCancel, String btnTitle, final String packageName, final String action, final String activityClass) {
        Log.i(TAG, "showAirplaneModeOrSimStatusDialog");
        if (activity != null && context != null) {
            COUIAlertDialogBuilder alertBuilder = new CustomAlertDialogBuilder(context);
            alertBuilder.setTitle(btnTitle).setPositiveButton(btnMessageOk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LowBatteryUtils.jumpToTargetPage(packageName, action, activityClass, context);
                    if (isFinish) {
                        activity.finish();
                    }
                }
            }).setNegativeButton(btnMessageCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isFinish) {
                        activity.finish();
                    }
                }
            });
            // setCancelable(false) is applied to the shown dialog, so back presses and outside
            // taps cannot dismiss it and the user must choose a button.
            alertBuilder.show().setCancelable(false);
        }
    }

    /**
     * The positive button opens the system location source settings and finishes the activity only
     * for a panel caller. The negative button sends at once as type 3 to the panel or settings
     * contacts, cancels the low-battery notification, and finishes the activity when isFinish is
     * set.
     */
    public static void showLocationServiceDialog(Activity activity, Context context, boolean isFromSOSPanel, boolean isFinish) {
        if (activity != null || context != null) {
            Log.i(TAG, "showLocationServiceDialog");
            COUIAlertDialogBuilder alertBuilder = new CustomAlertDialogBuilder(context);
            alertBuilder.setTitle(context.getString(StringRes.location_service_off_title)).setPositiveButton(context.getString(StringRes.dialog_go_to_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LowBatteryUtils.jumpToTargetPage("com.android.settings", "android.settings.LOCATION_SOURCE_SETTINGS", "", context);
                    if (isFromSOSPanel) {
                        activity.finish();
                    }
                }
            }).setNegativeButton(context.getString(StringRes.send_without_location), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LowBatteryUtils.prepareAndSendSms(context, 3, isFromSOSPanel);
                    LowBatteryNotifier.cancelLowBatteryNotification(context);
                    if (isFinish) {
                        activity.finish();
                    }
                }
            });
            alertBuilder.show().setCancelable(false);
        }
    }

    /**
     * Sends the message to the number at index i. Numbers that PhoneNumberUtils does not accept as
     * global phone numbers are skipped silently. The status intent carries the send type, list
     * size and a last-contact flag for SendStatusReceiver; the text is split by divideMessage and
     * sent as one multipart message on the given subscription, and send errors are only logged.
     */
    private static void sendSmsToContact(Context context, int sendMessageType, String message, int defaultPhoneSubId, ArrayList<String> smsContactsList, int i) {
        LogUtil.logDebugLazy(TAG, () -> buildSendSmsLog(sendMessageType));
        String mPhoneNumber = smsContactsList.get(i);
        if (!PhoneNumberUtils.isGlobalPhoneNumber(mPhoneNumber)) {
            return;
        }
        Intent intent = new Intent("com.oppo.sos.receiver.SendStatusReceiver.SMS_SENT", null, context, SendStatusReceiver.class);
        intent.putExtra("message_send_is_from_lowbattery", true);
        intent.putExtra("message_send_type", sendMessageType);
        intent.putExtra("message_send_contactlist_size", smsContactsList.size());
        intent.putExtra("message_send_is_last_contact", mPhoneNumber == smsContactsList.get(smsContactsList.size() - 1));
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> divideMessageList = smsManager.divideMessage(message);
        int messageCount = divideMessageList != null ? divideMessageList.size() : 0;
        ArrayList<PendingIntent> sentIntentList = new ArrayList<>(messageCount);
        if (divideMessageList != null && messageCount > 0) {
            // The request code i keeps each contact's PendingIntent distinct, since intents that
            // differ only in extras would otherwise resolve to the same PendingIntent.
            sentIntentList.add(PendingIntent.getBroadcast(context, i, intent, ReceiverCompat.withExportFlag(268435456, true)));
            try {
                SmsManager.getSmsManagerForSubscriptionId(defaultPhoneSubId).sendMultipartTextMessage(mPhoneNumber, null, divideMessageList, sentIntentList, null);
                LogUtil.logDebugTagged("LowBatteryUtilssendSmsBySOS", "send Message from here , messageCount = " + messageCount + ", sendMessageType = " + sendMessageType);
            } catch (Exception e) {
                Log.e("LowBatteryUtilssendsmsbysos, ", "lowBattery send Message failed" + e);
            }
        }
    }

    /**
     * Truncates toward zero, for example 1999 gives 1 and -500 gives 0.
     */
    public static String millisToSeconds(long time) {
        long result = time / 1000;
        return String.valueOf(result);
    }

    /**
     * A non-empty action wins, and the intent is scoped to the package when one is given.
     * Otherwise the explicit activity class is used, but only if the package is installed; if
     * neither ends up set, the launch fails and the exception is only logged.
     * FLAG_ACTIVITY_NEW_TASK (268435456) is added because the context may not be an activity.
     */
    public static void jumpToTargetPage(String packageName, String action, String activityClass, Context context) {
        LogUtil.logDebugTagged(TAG, ", intentToTargetPage , activityName = " + activityClass + ", action = " + action);
        try {
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(action)) {
                if (!TextUtils.isEmpty(packageName)) {
                    intent.setPackage(packageName);
                }
                intent.setAction(action);
            } else if (!TextUtils.isEmpty(activityClass)) {
                if (SOSUtils.isApkInstalled(context, packageName)) {
                    intent.setClassName(packageName, activityClass);
                }
                LogUtil.logDebugTagged(TAG, ", intentToTargetPage2 , activityName = " + activityClass + ", action = " + action);
            }
            intent.addFlags(268435456);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "jump " + packageName + " fail, " + e.getMessage());
        }
    }

    /**
     * Returns true whenever airplane mode is on, whether or not the dialog is shown. The dialog
     * targets the airplane-mode settings action, so jumpToTargetPage takes its action path.
     */
    private static boolean checkAirplaneMode(Activity activity, Context context, boolean isShowPage, boolean isFinish) {
        if (context == null) {
            return false;
        }
        if (new NetUtil().isAirplaneModeOn()) {
            if (isShowPage) {
                showAirplaneModeOrSimDialog(activity, isFinish, context, context.getString(StringRes.dialog_go_to_settings), context.getString(StringRes.dialog_cancel), context.getString(StringRes.airplane_mode_title), "com.android.settings", "android.settings.AIRPLANE_MODE_SETTINGS", "");
            }
            return true;
        }
        return false;
    }

    /**
     * These helpers build the messages passed as suppliers to LogUtil.logDebugLazy.
     */
    private static String buildPrepareSmsLog(boolean isNeedClearPanelData) {
        return "prepareAndSendSMS, isNeedClearPanelData = " + isNeedClearPanelData;
    }

    private static String buildRemoveContactLog(boolean isFromSOSPanel) {
        return "removeLowBatteryContact, isFromPanel == " + isFromSOSPanel;
    }

    private static String buildSendSmsLog(int sendMessageType) {
        return "sendSmsBySOS, sendMessageType " + sendMessageType;
    }

    private static String buildChargingLog(boolean isCharging) {
        return "isCharging ? : " + isCharging;
    }

    private static String buildRemoveAllContactsLog(boolean isFromSOSPanel) {
        return "remove all emergency contacts. isFromPanel = " + isFromSOSPanel;
    }

    /**
     * Reads the first stored location through SOSUtils and turns it into a map link. A null
     * context or a missing coordinate gives an empty string, which makes prepareAndSendSms leave
     * the location line out.
     */
    public static String getLocationMessage(Context context) {
        LogUtil.logDebugTagged(TAG, "getSendMessageLocation");
        if (context == null) {
            return "";
        }
        LocationDataBean locationBean = SOSUtils.getFirstLocationFromFile(context);
        double latitude = locationBean.getLatitude();
        double longitude = locationBean.getLongitude();
        // -1000 marks a missing coordinate
        if (latitude == -1000.0d || longitude == -1000.0d) {
            return "";
        }
        return LocationShareMessages.buildAmapLink(latitude, longitude);
    }
}
