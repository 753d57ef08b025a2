/*
 * Static helpers for an emergency-assistance app. They validate and normalize phone, e-mail and
 * MMS addresses, recognize emergency numbers after stripping an area-code prefix, and place
 * emergency calls that may switch the app into emergency mode. They also store locations and
 * numbers and answer small UI and system queries. Emergency-number checks go through
 * getEmergencyNumberWithoutAreaCode and the comma list saved by updateSOSEmergencyCallNumbers, and
 * the switch read by isAlarmAssistanceTestEnvOn changes several results. makeEmergencyCall hands
 * dialing to startSafeActivity on a background thread, which builds the intent with getDialIntent
 * and, for auto calls, getCountryIsoIntent; stored values live in default SharedPreferences and
 * LocationPrefs under fixed keys shared by paired update/get methods.
 */
package com.oplus.sos.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.UserManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Telephony;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.oplus.sos.SOSHelperApp;
import com.oplus.sos.workmode.WorkConfig;
import com.oplus.sos.workmode.WorkModeManager;

import app.autocall.EmergencyNumberRepository;
import app.config.ConsulateProtectionNumberConfigParser;
import app.sos.emergency.ContactWrapper;
import app.location.CountryDetector;
import app.location.CountryInfo;
import app.location.LocationDataBean;
import app.location.SosContact;
import app.location.SosMessageQueue;
import app.location.SosMessageSender;
import notification.EmergencyModeNotifier;

import satellite.AppContextHolder;
import satellite.BoolRes;
import satellite.BuildFlags;
import satellite.IdRes;
import satellite.StringRes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SOSUtils {

    private static final String TAG = "SOSHelperApp" + SOSUtils.class.getSimpleName();

    /**
     * Characters that parsePhoneNumberForMms tolerates and silently drops; any other non-digit
     * makes that parse fail. '+' is listed so that a '+' appearing after the first kept character
     * is dropped rather than rejected.
     */
    private static final char[] NUMERIC_CHARS_SUGAR = {
            '-', '.', ',', '(', ')', ' ', '/', '\\', '*', '#', '+'
    };
    /**
     * Lookup set built from NUMERIC_CHARS_SUGAR with each char mapped to itself; only membership
     * matters, tested as get(c) != null where the char is boxed to a Character key.
     */
    private static HashMap numericSugarMap = new HashMap(
            NUMERIC_CHARS_SUGAR.length);
    static {
        for (int i = 0; i < NUMERIC_CHARS_SUGAR.length; i++) {
            numericSugarMap.put(NUMERIC_CHARS_SUGAR[i], NUMERIC_CHARS_SUGAR[i]);
        }
    }

    public static final String ENHANCED_4G_MODE_ENABLED = "volte_vt_enabled";

    public static final String DIAL_PACKAGE_NAME = "com.android.contacts";

    public static final int NUMBER_0 = 0;

    public static final int NUMBER_1 = 1;

    /**
     * These five predicates pass straight to PhoneNumberHelper; parseMmsAddress combines
     * isEmailAddress and isAlias with its own digit parse.
     */
    public static boolean isAlphaNumber(String name) {
        return PhoneNumberHelper.isShortNumber(name);
    }

    public static boolean isEmailAddress(String address) {
        return PhoneNumberHelper.isEmailAddress(address);
    }

    public static boolean isNumberWithAlphabet(String name) {
        return PhoneNumberHelper.isLetterPrefixedNumber(name);
    }

    public static boolean isAlphaNumeric(String name) {
        return PhoneNumberHelper.isAlphanumeric(name);
    }

    public static boolean isAlias(String string) {
        return PhoneNumberHelper.isPlainAlphanumeric(string);
    }

    /**
     * Tries the accepted forms in order: e-mail, then a phone number reduced to digits and an
     * optional leading '+', then a plain alphanumeric alias. The phone step wins for punctuated
     * input, so "+1 (555) 123" comes back as "+1555123"; input with other characters, such as
     * letters, falls through to the alias check.
     */
    public static String parseMmsAddress(String address) {
        // If it's a valid Email address, use that.
        if (isEmailAddress(address)) {
            return address;
        }

        // If we are dealing with phone number, let's try to comply with
        // the Mms spec. and parse the number.
        String retVal = parsePhoneNumberForMms(address);
        if (retVal != null) {
            return retVal;
        }

        // As Mms spec. indicates, an Mms client "should accept" an "alias"
        // In our case, example of an "alias" could be an account id. This
        // implementation only allows alphanumeric "alias" such as "Jack8"
        if (isAlias(address)) {
            return address;
        }

        // Return null if we don't have a choice!
        return null;
    }

    /**
     * An empty input passes parsePhoneNumberForMms as "" (no characters, nothing rejected), so the
     * extra empty check is what rejects it.
     */
    public static boolean isValidMmsAddress(String address) {
        String retVal = parseMmsAddress(address);
        return (retVal != null && !retVal.equals(""));
    }

    /**
     * One pass over the characters: a '+' is kept only while nothing has been kept yet, digits are
     * kept, sugar characters are skipped, and anything else returns null at once. Example:
     * "12-34#5" gives "12345"; "12a" gives null. A null address throws.
     */
    private static String parsePhoneNumberForMms(String address) {
        StringBuilder builder = new StringBuilder();

        int len = address.length();
        for (int i = 0; i < len; i++) {
            char c = address.charAt(i);

            if (c == '+' && builder.length() == 0) {
                builder.append(c);
            } else if (Character.isDigit(c)) {
                builder.append(c);
            } else if (numericSugarMap.get(c) == null) {
                return null;
            }
        }
        return builder.toString();
    }

    /**
     * Whether the input is a valid address: with canBeGroup an e-mail or MMS address,
     * otherwise a well-formed SMS address.
     *
     * @param input String Input number string
     * @param canBeGroup whether e-mail and MMS addresses are accepted
     * @return boolean Whether the address is valid or not
     */
    public static boolean isValidAddress(String input, boolean canBeGroup) {
        // Null and empty inputs are invalid in both modes.
        if (TextUtils.isEmpty(input)) {
            return false;
        }

        // E-mail is tested before the character loop because '@' and letters would fail it. In
        // both branches spaces are removed, then every char must be a digit, a '+' at index 0, or
        // a '-' not at index 0, and the dashes are dropped afterwards. Example: "+86 138-0000"
        // becomes "+86138-0000", passes, and is checked as "+861380000"; "-123" fails on its
        // leading dash.
        if (canBeGroup) {
            if (isEmailAddress(input)) {
                return isValidMmsAddress(input);
            }

            input = input.replaceAll(" ", "");
            for (int i = 0; i < input.length(); i++) {
                char c = input.charAt(i);
                if (!isDialable(c) && !(i == 0 && c == '+') && !(c == '-' && i != 0)) {
                    return false;
                }
            }
            input = input.replaceAll("-", "");
            return isValidMmsAddress(input);
        } else {
            input = input.replaceAll(" ", "");
            for (int i = 0; i < input.length(); i++) {
                char c = input.charAt(i);
                if (!isDialable(c) && !(i == 0 && c == '+') && !(c == '-' && i != 0)) {
                    return false;
                }
            }
            input = input.replaceAll("-", "");
            // Without canBeGroup the cleaned number goes to the platform's SMS-address check
            // instead of the MMS parse, and e-mail addresses are rejected by the loop.
            return PhoneNumberUtils.isWellFormedSmsAddress(input);
        }
    }

    /**
     * Only ASCII '0' to '9' count; unlike Character.isDigit, digits from other scripts are not
     * accepted.
     */
    private static boolean isDialable(char ch) {
        return (ch >= '0' && ch <= '9');
    }

    /**
     * Posts the toast to the UI thread with the application context, so it can be called from any
     * thread without holding an activity.
     */
    public static void showToast(final String message) {
        BackgroundTaskUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SOSHelperApp.getInstance(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * True only when the app is not already in emergency mode and either no work-mode config
     * exists or the config enables emergency mode; a config that disables it always yields false.
     */
    private static boolean canChangeToEmergencyMode(Context context) {
        WorkConfig workConfig  = WorkModeManager.INSTANCE.getWorkConfig();
        if (workConfig != null) {
            if (workConfig.getEnableEmergencyMode()) {
                return !SosSettingsUtils.isInEmergencyMode(context);
            }
        } else {
            return !SosSettingsUtils.isInEmergencyMode(context);
        }
        return false;
    }

    /**
     * Example: "010120" loses its area code "010" and matches "120"; "120" with no prefix also
     * matches. The test-environment "112" check runs before area-code stripping, so "010112" does
     * not match.
     */
    public static boolean isAmbulanceCall(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }

        // In test env, treat 112 as 120
        if ( isAlarmAssistanceTestEnvOn() && "112".equals(number)) {
            return true;
        }

        String emergencyNumber = SOSUtils.getEmergencyNumberWithoutAreaCode(number);
        if (TextUtils.isEmpty(emergencyNumber)) {
            return false;
        }

        if ("120".equals(emergencyNumber)) {
            return true;
        }
        return false;
    }

    /**
     * Judge whether it is emergency SOS call
     */
    public static boolean isSOSEmergencyCall(Context context, String number) {
        // The number is stripped of an area code and then compared exactly with each entry of the
        // stored comma list. With the default list, "021119" becomes "119" and matches, while
        // "911" does not. Unlike isAmbulanceCall, the test-environment "112" check runs after
        // stripping, so "010112" counts here.
        if ((context == null) || TextUtils.isEmpty(number)) {
            return false;
        }

        String emergencyNumber = SOSUtils.getEmergencyNumberWithoutAreaCode(number);
        if (TextUtils.isEmpty(emergencyNumber)) {
            return false;
        }

        String[] emergencyNumbers = SOSUtils.getSOSEmergencyCallNumbers(context);
        for (String temp : emergencyNumbers) {
            if (emergencyNumber.equals(temp)) {
                return true;
            }
        }

        // In test env, 112 is also treated as an SOS emergency call
        if ( isAlarmAssistanceTestEnvOn() && "112".equals(emergencyNumber)) {
            return true;
        }

        return false;
    }

    /**
     * Whether the number equals the saved default emergency number
     */
    public static boolean isDefaultEmergencyNumber(Context context, String number) {
        // Case-insensitive match against the stored value; a null or empty number never matches,
        // and with nothing stored the default "" cannot equal a non-empty number.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultEmergencyNumber = prefs.getString(
                "default_emergency_number", "");
        if (!TextUtils.isEmpty(number)
                && number.equalsIgnoreCase(defaultEmergencyNumber)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the comma-joined record "number,displayName,mobilePhone" that changeContactName reads
     * back through getContactData fields 2 and 3; without a display name only the number is
     * stored, and a null number becomes "".
     */
    public static String getSavedContactName(String number, String displayName,
            String mobilePhone) {
        if (displayName == null) {
            return (number == null ? "" : number);
        }
        return (number == null ? "" : number) + ","
                + displayName + ","
                + mobilePhone;
    }

    /**
     * Empty input and the literal text "null" both give "" before delegating to
     * ContactWrapper.extractField.
     */
    public static String getContactData(String contactData, int index) {
        if (TextUtils.isEmpty(contactData) || "null".equals(contactData)) {
            return "";
        }
        return ContactWrapper.extractField(contactData, index);
    }

    /**
     * Domestic builds always use the platform's loose compare. Otherwise two numbers under 11
     * characters must match exactly, two of 11 or more use the loose compare, and a short one
     * never equals a long one. Example: "12345" vs "012345" is false by exact match, while
     * "13800000000" vs "+8613800000000" goes to the loose compare.
     */
    public static boolean mmsNumberCompare(String numberA, String numberB) {
        if (TextUtils.isEmpty(numberA) || TextUtils.isEmpty(numberB)) {
            return false;
        }
        int aLength = numberA.length();
        int bLength = numberB.length();
        if (BuildFlags.IS_DOMESTIC) {
            return PhoneNumberUtils.compare(numberA, numberB);
        } else {
            if (aLength < 11 && bLength < 11) {
                return numberA.equals(numberB);
            } else if (aLength >= 11 && bLength >= 11) {
                return PhoneNumberUtils.compare(numberA, numberB);
            } else {
                return false;
            }
        }
    }

    public static void setActionBarStyle(ListView view) {
        view.setClipToPadding(false);
    }

    /**
     * Removes the ListView's own dividers entirely; the per-item divider view is toggled
     * separately by bindListItemBackgroundDrawable and hideOrShowDividerView.
     */
    public static void setCardType(ListView view) {
        view.setFooterDividersEnabled(false);
        view.setDivider(null);
        view.setDividerHeight(0);
    }

    /**
     * setSystemUiVisibility sets the whole flag set, so any earlier visibility flags on the decor
     * view are replaced by the light-navigation flag.
     */
    public static void setImmerseStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (activity.getResources().getBoolean(BoolRes.light_navigation_bar)) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    /**
     * Every branch clears the background; only the divider differs. It is made visible first, then
     * hidden for a single-item list or for the last item. Example: with viewSize 3, positions 0
     * and 1 keep the divider and position 2 hides it.
     */
    public static void bindListItemBackgroundDrawable(View view, int position, int viewSize) {
        LogUtil.logDebugTagged(TAG, "bindListItemBackgroundDrawable position=" + position
                + ",viewSize=" + viewSize);
        View divider = view.findViewById(IdRes.divider);
        if (divider != null) {
            divider.setVisibility(View.VISIBLE);
        }
        if (viewSize == 1) {
            view.setBackground(null);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        } else if (position == 0) {
            view.setBackground(null);
        } else if (position == viewSize - 1) {
            view.setBackground(null);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        } else {
            view.setBackground(null);
        }
    }

    public static void hideOrShowDividerView(View view, boolean isNeedDisplay) {
        try {
            View divider = view.findViewById(IdRes.divider);
            if (divider != null) {
                divider.setVisibility(isNeedDisplay ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            LogUtil.logErrorTagged(TAG, "hideOrShowDividerView has an error." + e);
        }
    }

    /**
     * Returns the part after the last dot, e.g. "a.b.MainActivity" gives "MainActivity"; a name
     * without dots comes back whole.
     */
    public static String getActivityName(String className) {
        if (!TextUtils.isEmpty(className)) {
            String[] spliteNames = className.split("\\.");
            return spliteNames[spliteNames.length - 1];
        }
        return "";
    }

    /**
     * Counts how often target occurs in str.
     */
    public static int getCharFromStrNumber(String str, String target) {
        // After each hit the search restarts one character past the start of the match, so
        // overlapping matches are counted: "ababa" with "aba" gives 2 ("ababa", then "baba", then
        // "ba" with no match).
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        int count = 0;
        while (str.indexOf(target) != -1) {
            str = str.substring(str.indexOf(target) + 1);
            count++;
        }
        return count;
    }

    public static void setNavigateTitle(Activity activity, Intent intent) {
        ActivityTitleUtils.setupActionBar(activity, intent);
    }

    /**
     * Rebuilds a saved record using oneName as the number and fields 2 and 3 of name as display
     * name and mobile phone.
     */
    public static String changeContactName(String oneName,String name) {
        return getSavedContactName(oneName, getContactData(name, 2), getContactData(name,
                3));

    }

    public static String changePhoneNumber(String phoneNumber) {
        return PhoneNumberHelper.maskPhoneNumber(phoneNumber);
    }

    /**
     * With a real subscription id on a supported OS the number comes from
     * SubscriptionManager.getPhoneNumber; otherwise it comes from the active subscription info, or
     * "" when there is none. Any exception is logged and the result stays "".
     */
    @SuppressLint("MissingPermission")
    public static String getPhoneNumber(Context context, int subid) {
        String phoneNumber = "";
        try {
            SubscriptionManager sm = SubscriptionManager.from(context);
            if (subid != -1 && OsVersionUtils.isSupported()) {
                phoneNumber = sm.getPhoneNumber(subid);
            } else {
                SubscriptionInfo info = sm.getActiveSubscriptionInfo(subid);
                phoneNumber = info == null ? "" : info.getNumber();
            }
        } catch (Exception e) {
            LogUtil.logErrorTagged(TAG, "getPhoneNumber failed, e = " + e);
        }
        return phoneNumber;
    }

    @SuppressLint("Range")
    public static void saveFirstLocationToFile(Context context, Location location) {
        double lat;
        double lon;
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
        } else {
            // -1000 lies outside every valid latitude and longitude, so a missing fix is still
            // saved, as a value no real location can have.
            lat = -1000;
            lon = -1000;
        }
        saveFirstLocationToFile(context, lat, lon);
    }

    public static void saveFirstLocationToFile(Context context, double lat, double lon) {
        LocationPrefs prefs = new LocationPrefs(context);
        prefs.saveFirstLocation(lat, lon);
    }

    @SuppressLint("Range")
    public static void saveLastLocationToFile(Context context, Location location) {
        // A null location leaves the previously saved last location untouched, unlike
        // saveFirstLocationToFile, which stores the -1000 pair.
        if (location == null){
            return;
        }
        LogUtil.logDebugTagged(TAG, "saveLastLocationToFile." );
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        LocationPrefs prefs = new LocationPrefs(context);
        prefs.saveLastLocation(lat, lon);
    }

    /**
     * Wraps the stored last location in a map under the keys "last_location_latitude" and
     * "last_location_longitude".
     */
    public static HashMap<String, Double>  getLastLocationFormFile(Context context) {
        HashMap<String,Double> latLonInfo = new HashMap<>();
        LocationPrefs prefs = new LocationPrefs(context);
        LocationDataBean lastLocation = prefs.getLastLocation();
        double lat = lastLocation.getLatitude();
        double lon = lastLocation.getLongitude();
        LogUtil.logDebugTagged(TAG, "getLastLocationFormFile." );
        latLonInfo.put("last_location_latitude", lat);
        latLonInfo.put("last_location_longitude", lon);
        return latLonInfo;
    }

    public static LocationDataBean getFirstLocationFromFile(Context context) {
        LocationPrefs prefs = new LocationPrefs(context);
        LogUtil.logDebugTagged(TAG, "getFirstLocationFormFile." );
        return prefs.getFirstLocation();
    }

    /**
     * new BigDecimal(double) takes the exact binary value, so rounding acts on that. 22.54321 at
     * scale 3 gives 22.543, but 1.005 at scale 2 gives 1.0 because 1.005 is stored as slightly
     * less than 1.005. A negative scale rounds to tens, hundreds and so on.
     */
    public static double formatDecimalScale(double num, int scale) {
        BigDecimal bigDecimal = new BigDecimal(num);
        bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * True only for component 1, when OsVersionUtils reports version 31 or later and the
     * BuildFlags feature is not supported; the result is boxed.
     */
    public static Boolean isBootWizardMode(int component) {
        return (OsVersionUtils.isOplusOsVersionAtLeast31() && !BuildFlags.INSTANCE.isFeatureSupported())
                && 1 == component;
    }

    /**
     *  true while the user is still locked (file-based encryption)
     */
    public static boolean isCurFbeMode(Context context) {
        // Without a UserManager the user is treated as unlocked and false is returned.
        boolean isFbeEnabled = false;
        final UserManager um = context.getSystemService(UserManager.class);
        if (um != null) {
            isFbeEnabled = !um.isUserUnlocked();
        }
        LogUtil.logDebugTagged(TAG, "isFbeMode: " + isFbeEnabled);
        return isFbeEnabled;
    }

    /**
     * A titleId of -1 means none was given: an Activity context then supplies its own label
     * resource, and any other context adds no title. The caller's package is always added as the
     * navigation parent.
     */
    public static Intent getLabelIntent(Context context, Intent intent, int titleId) {
        if (titleId != -1) {
            intent.putExtra("navigate_title_id", titleId);
        } else if (context instanceof Activity) {
            intent.putExtra("navigate_title_id",
                    ActivityTitleUtils.getLabelRes((Activity) context));
        }
        intent.putExtra("navigate_parent_package", context.getPackageName());
        return intent;
    }

    /**
     * The dial is queued on a background thread and phone-state listening starts right away.
     * Emergency mode starts only when the message switch is on, at least one emergency contact
     * exists, this is an SOS call, the SMS and location permissions are granted, and
     * canChangeToEmergencyMode allows it. The callback runs on the main thread 500 ms later,
     * whether or not the call was placed.
     */
    public static void makeEmergencyCall(final Context context, final String number,
                                         boolean sosCall, final int subId, final Runnable dialCallback, boolean isAutoCall) {
        LogUtil.logDebugTagged(TAG, "makeEmergencyCall");
        if (context == null || TextUtils.isEmpty(number)) {
            LogUtil.logErrorTagged(TAG, "context or phoneNumber is null.");
            return;
        }
        startSafeActivity(context, 0, number, subId, isAutoCall);

        SOSHelperApp.getInstance().listenPhoneState(sosCall, false);

        // True only when none of the SMS and location permissions is reported as denied.
        boolean allPermissionsGranted = PermissionUtils2.getDeniedPermissions(context,
                PermissionUtils2.smsAndLocationPermissions).size() == 0;

        if (SosSettingsUtils.isSendMessageSwitchOn()) {
            if (ContactWrapper.loadEmergencyContacts().size() > 0) {
                if (sosCall && allPermissionsGranted && canChangeToEmergencyMode(context)) {
                    SOSHelperApp.getInstance().startEmergency(context, false);
                }
            }
        }

        if (dialCallback != null) {
            ThreadExceptionHandler.getMainHandler().postDelayed(
                    dialCallback, 500L);
        }
    }

    /**
     * Clears the stored emergency flag, stops sending, drops queued messages and posts the exit
     * notification; nothing here checks that the mode was on, so a second call repeats every step.
     */
    public static void exitSOSEmergencyMode(Context context) {
        LogUtil.logDebugTagged(TAG, "exitSOSEmergencyMode");
        SosSettingsUtils.setEmergencyMode(context, false);
        SosMessageSender.getInstance().stopSending();
        SosMessageQueue.getInstance().clear();
        EmergencyModeNotifier.notifyExit(context);
    }

    /**
     * Opens the dialer pre-filled with the number without placing a call. FLAG_ACTIVITY_NEW_TASK
     * lets a non-Activity context start it, and setPackage limits resolution to DIAL_PACKAGE_NAME.
     * Empty numbers are ignored.
     */
    public static void jumpToDial(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("tel:" + number));
        intent.setAction(Intent.ACTION_DIAL);
        intent.setPackage(DIAL_PACKAGE_NAME);
        IntentUtil.startActivitySafely(context, intent);
    }

    /**
     * Routes the call through the default voice slot. For a slot of 0 or more, with the M flag on,
     * the matching phone account handle is attached, or its absence is logged; otherwise the slot
     * goes into a "subscription" extra. A negative slot adds no routing extra. The number is
     * logged only in masked form.
     */
    public static Intent getDialIntent(Context context, String number, int subId) {
        LogUtil.logInfoTagged(TAG, "number = " + changePhoneNumber(number));
        Intent callIntent = AddonSupportApiManager.createDialIntent(number);
        SimInfoManager simInfoManager = new SimInfoManager();
        int currentSubId = simInfoManager.getDefaultVoiceSlot();
        if (currentSubId >= 0) {
            if (OsVersionUtils.isFlagEnabledM()) {
                PhoneAccountHandle defaultVoiceAccountHandle = simInfoManager.getPhoneAccountHandle(currentSubId);
                if (defaultVoiceAccountHandle != null) {
                    callIntent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, defaultVoiceAccountHandle);
                } else {
                    LogUtil.logDebugTagged(TAG, "defaultVoiceSlot = " + currentSubId
                            + ", but defaultVoiceAccountHandle is null");
                }
            } else {
                callIntent.putExtra("subscription", currentSubId);
            }
        }
        return callIntent;
    }

    /**
     * Null intents pass through. A contact found for the number with a non-empty display name adds
     * that name under the "countryiso" extra; otherwise the intent is returned unchanged.
     */
    public static Intent getCountryIsoIntent(Intent callIntent, String number) {
        if (callIntent == null) {
            return callIntent;
        }
        SosContact contact = SosContact.getContact(number, false);
        String name = null;
        if (contact != null) {
            name = contact.getDisplayName();
        }
        if (!TextUtils.isEmpty(name)) {
            callIntent.putExtra("countryiso", name);
        }
        return callIntent;
    }

    /**
     * Runs off the caller's thread. Only value 0 builds an intent (the dial intent, plus the
     * contact extra for auto calls); any other value does nothing. With the M flag on, the intent
     * is placed through TelephonyInterfaceManager, otherwise it is sent as a privileged intent,
     * and any exception is logged so it does not escape the background task.
     */
    public static void startSafeActivity(final Context context, final int value, final String phoneNumber, final int subId, final boolean isAutoCall) {
        BackgroundTaskUtils.getInstance().runInBackground(() -> {
            try {
                Intent intent = null;
                switch (value) {
                    case 0:
                        intent = getDialIntent(context, phoneNumber, subId);
                        if (isAutoCall) {
                            intent = getCountryIsoIntent(intent, phoneNumber);
                        }
                        break;
                    default:
                        // ignore
                }
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (OsVersionUtils.isFlagEnabledM()) {
                        TelephonyInterfaceManager tm = new TelephonyInterfaceManager();
                        tm.placeCall(intent);
                    } else {
                        AddonSupportApiManager.sendPrivilegedIntent(intent);
                    }
                }
            } catch (Exception e) {
                LogUtil.logErrorTagged(TAG,
                        "startSafeActivity has an error," + e.getMessage());
            }
        });
    }

    /**
     * The confirmation toast depends only on text being non-empty, so it still shows when setting
     * the clipboard threw.
     */
    public static void copyToClipboard(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } catch (Exception e) {
            LogUtil.logErrorTagged(TAG, "copyToClipboard exception "
                    + e);
        }
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(context, StringRes.copy, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This and the other update methods ignore empty input, keeping the stored value. They use
     * commit, which writes synchronously before returning.
     */
    public static void updateSmsPlatformNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        Context context = AppContextHolder.getContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sms_platform_number", number);
        editor.commit();
    }

    /**
     * Update sos emergency call numbers.
     *
     * @param numbers such as "110,119,120".
     */
    public static void updateSOSEmergencyCallNumbers(String numbers) {
        // The whole string is stored as given. getSOSEmergencyCallNumbers later splits it on
        // commas without trimming, so "110, 119" yields " 119", which never equals a stripped
        // number.
        if(TextUtils.isEmpty(numbers)) {
            return;
        }

        Context context = AppContextHolder.getContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("emergency_call_numbers", numbers);
        editor.commit();
    }

    public static void updateSOSHotLineNumbers(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("hot_line_global_number", number);
        editor.commit();
    }

    /**
     * The test environment always gets its fixed number; otherwise the stored value is returned,
     * or the built-in default when updateSmsPlatformNumber has never stored one.
     */
    public static String getSmsPlatformNumber(Context context) {
        if (isAlarmAssistanceTestEnvOn()) {
            return "1069000000002";
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("sms_platform_number", "1069000000001");
    }

    /**
     * Matches only an area code followed by exactly three digits. The area code is "010", "02"
     * plus one digit, or "0", a digit 3 to 9 and two more digits. Example: "0755120" gives "0755"
     * and "021110" gives "021", while "110" and "0101100" give "". The number must be non-null.
     */
    public static String getEmergencyNumberAreaCode(String number) {
        String areaCode = "";
        Pattern p = Pattern.compile("^(010|02\\d|0[3-9]\\d{2})\\d{3}$");
        Matcher m = p.matcher(number);
        if (m.find()) {
            areaCode = m.group(1);
        }
        LogUtil.logDebugTagged(TAG, "getEmergencyNumberAreaCode : areaCode = " + areaCode);
        return areaCode;
    }

    /**
     * Example: "0755120" becomes "120"; a number with no recognised prefix is returned unchanged.
     */
    public static String getEmergencyNumberWithoutAreaCode(String number) {
        String areaCode = getEmergencyNumberAreaCode(number);
        if (!TextUtils.isEmpty(areaCode)) {
            return number.substring(areaCode.length());
        }
        return number;
    }

    /**
     * Centers the message text; if the message view cannot be found, nothing changes.
     */
    public static void showMsgInCenterOfDialog(AlertDialog dialog) {
        TextView textView = dialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Counts saved emergency contacts whose record has a non-empty field 3, the slot
     * changeContactName treats as the mobile phone; contacts without it are skipped.
     */
    public static int getMyEmergencyContactNumberAddFromRemoteGuard(
            Context context) {
        int allNumber = 0;
        ArrayList<SosContact> emergencyContants = ContactWrapper.loadEmergencyContacts();
        for (SosContact item : emergencyContants) {
            String numberReal = SOSUtils.getContactData(item.getName(),
                    3);
            if (!TextUtils.isEmpty(numberReal)) {
                allNumber++;
            }
        }
        return allNumber;
    }

    /**
     * The interface of delete contact by remote guard
     *
     * @param userId id of the contact to remove
     */
    public static int removeBindRemoteGuard(String userId) {
        // Remove one emergency contact by userId
        LogUtil.logInfoTagged(TAG, "removeBindRemoteGuard.");
        // Returns 0 when the repository removed a contact with that user id and 1 otherwise.
        final EmergencyNumberRepository repository =
                EmergencyNumberRepository.getInstance();
        return repository.removeContactByUserId(userId)
                ? 0 : 1;
    }

    /**
     * Returns the saved emergency contacts
     */
    public static ArrayList<SosContact> getMyEmergencyContacts() {
        return EmergencyNumberRepository.getInstance().toContactItems();
    }

    /**
     * True only when the package exists and is enabled; a lookup failure such as an unknown
     * package is logged at debug level and treated as not installed.
     */
    public static boolean isApkInstalled(Context context, String packageName) {
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (Exception e) {
            LogUtil.logDebugTagged(TAG, "isApkInstalled : e = " + e.getMessage());
        }

        boolean retValue = (info != null) && info.enabled;
        LogUtil.logInfoTagged(TAG, "isApkInstalled : " + retValue);
        return retValue;
    }

    /**
     * Reads a string from another package's resources by name. When the resource is missing,
     * getIdentifier returns 0 and getString throws, so the catch returns "", as it does when the
     * package cannot be loaded.
     */
    public static String getTitleFromSetting(Context context) {
        String title = "";
        try {
            Context packageCtx =
                    context.createPackageContext("com.android.settings", 0);
            if (packageCtx != null) {
                Resources res = packageCtx.getResources();
                int resId =
                        res.getIdentifier(
                                "emergency_settings_preference_title_new",
                                "string",
                                "com.android.settings");
                title = res.getString(resId);
            }
        } catch (Exception e) {
            LogUtil.logErrorTagged(TAG, "get title error: " + e.getMessage());
        }
        return title;
    }

    /**
     * Check if vibrate is need,should depends on the ringer mode
     *
     * @return boolean for vibrate
     */
    public static boolean requireVibrate(Context context) {
        // Vibrate mode always vibrates, normal mode only when the vibrate-when-ringing setting is
        // on, and silent mode never does.
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE
                || (ringerMode == AudioManager.RINGER_MODE_NORMAL
                && getVibrateWhenRinging(context))) {
            return true;
        }

        return false;
    }

    /**
     * A device without a vibrator returns false before the setting is read; an absent setting
     * counts as off.
     */
    public static boolean getVibrateWhenRinging(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context
                .VIBRATOR_SERVICE);
        if ((vibrator == null) || !vibrator.hasVibrator()) {
            return false;
        }

        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.VIBRATE_WHEN_RINGING, 0) != 0;
    }

    /**
     * Needs a known network country other than "CN" (case-insensitive) with a config entry that
     * has at least one country code. An empty ISO passes the first two checks but finds no entry,
     * so the result is false. Each getEmbassyNumbersOfCountryIso call repeats the detector and
     * config lookup.
     */
    public static boolean isShowLocalConsulateProtectionLabel(Context context) {
        if (CountryDetector.getInstance(context).getNetworkIso() == null) {
            return false;
        }
        if (CountryDetector.getInstance(context).getNetworkIso()
                .equalsIgnoreCase("CN")) {
            return false;
        } else {
            if (getEmbassyNumbersOfCountryIso(context) == null) {
                return false;
            }
            if (getEmbassyNumbersOfCountryIso(context).getCountryCodes() == null) {
                return false;
            } else {
                return getEmbassyNumbersOfCountryIso(context).getCountryCodes().length != 0;
            }
        }
    }

    /**
     * Looks up the network country ISO in the parsed consulate map as is, so the key's case must
     * match; an empty ISO or a missing entry gives null.
     */
    public static CountryInfo getEmbassyNumbersOfCountryIso(Context context) {
        HashMap<String, CountryInfo> countryList = ConsulateProtectionNumberConfigParser
                .getConsulateNumbers();
        String countryIso = CountryDetector.getInstance(context).getNetworkIso();
        if (!TextUtils.isEmpty(countryIso)
                && countryList.containsKey(countryIso)) {
            return countryList.get(countryIso);
        } else {
            return null;
        }
    }

    /**
     * Uses the network (registered) country rather than the SIM country, and lowercases it so "CN"
     * and "cn" both count.
     */
    public static boolean isRegisterInChinaMainLand(Context context) {
        String simCountryIso =
                ((TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        if ((simCountryIso != null)
                && "cn".equals(simCountryIso
                .toLowerCase())) {
            LogUtil.logDebugTagged(TAG, "isRegisterInChinaMainLand = true");
            return true;
        }
        return false;
    }

    /**
     * With nothing stored, the default list is used, and splitting "110,119,120,122" gives four
     * entries.
     */
    private static String[] getSOSEmergencyCallNumbers(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String emergencyNumberString = prefs.getString("emergency_call_numbers",
                "110,119,120,122");
        LogUtil.logInfoTagged(TAG, "getSOSEmergencyCallNumbers : emergencyNumberString = " + emergencyNumberString);
        String[] emergencyNumbers = emergencyNumberString.split(",");

        return emergencyNumbers;
    }

    public static String getSOSHotLineNumbers(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String hotLineNumbers = prefs.getString("hot_line_global_number",
                "");
        LogUtil.logInfoTagged(TAG, "getSOSHotLineNumbers : hotLineNumbers = " + hotLineNumbers);

        return hotLineNumbers;
    }

    /**
     * Either the stored preference flag or the switch held by AssistanceUrlUtils turns the test
     * environment on; the preference is checked first.
     */
    public static boolean isAlarmAssistanceTestEnvOn() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SOSHelperApp.getInstance());
        // 后门开关
        if (sp.getBoolean("test_key_for_alarm_assistance", false)) {
            return true;
        }
        // 隐藏开关
        return AssistanceUrlUtils.INSTANCE.isTestKeyEnabled();
    }

    /**
     * Skips a null context, a non-positive count, or a device with no default SMS app. The
     * broadcast goes only to that app. setFlags replaces every flag, so
     * FLAG_GRANT_READ_URI_PERMISSION must be added after it, and FLAG_RECEIVER_REPLACE_PENDING
     * lets a newer copy replace one not yet delivered. Any Throwable is caught and logged.
     */
    public static void notifyFetchAllData(Context context, String loggingTag, int count) {
        if (null == context || count <= 0) {
            LogUtil.logInfoTagged(loggingTag, "count = 0, not need  notify");
            return;
        }
        try {
            String pkg = Telephony.Sms.getDefaultSmsPackage(context);
            if (pkg == null) {
                LogUtil.logInfoTagged(loggingTag, "not notify componentName = null");
                return;
            }
            Intent intent = new Intent(android.provider.Telephony.Sms.Intents.ACTION_EXTERNAL_PROVIDER_CHANGE);
            intent.setFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
            intent.setPackage(pkg);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.sendBroadcast(intent);
            LogUtil.logInfoTagged(loggingTag, "notify ACTION_EXTERNAL_PROVIDER_CHANGE");
        } catch (Throwable e) {
            LogUtil.logDebugTagged(TAG, "notifyFetchAllData exception happen, " + e);
        }
    }

    /**
     * Domestic builds add only the query flag parameter; other builds also pass the phone number
     * as a query parameter, so only there does the number appear in the URI.
     */
    public static Uri getWapperUriForQueryContact(Uri uri, String phoneNumber) {
        boolean isDomestic = BuildFlags.IS_DOMESTIC;
        return isDomestic ? uri.buildUpon()
                .appendQueryParameter("oppo_query", "true")
                .build() : uri.buildUpon()
                .appendQueryParameter("oppo_mms_number", phoneNumber)
                .appendQueryParameter("oppo_query", "true")
                .build();
    }
    /**
     * Parses up to six colon-separated hex parts into bytes; values above 127 wrap to negatives
     * through the cast, e.g. "AA" gives 170 and then -86. At the first part that is missing or not
     * hex the loop stops, leaving that byte and all later ones at 0. A null mac throws.
     */
    public static byte[] mac2byte(String mac) {
        String[] macAddressParts = mac.split(":");
        byte[] macAddressBytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            try {
                int hex = Integer.parseInt(macAddressParts[i], 16);
                macAddressBytes[i] = (byte) hex;
            } catch (Exception e) {
                LogUtil.logErrorTagged(TAG, "Exception " +  e.getMessage());
                break;
            }
        }
        return macAddressBytes;
    }

}
