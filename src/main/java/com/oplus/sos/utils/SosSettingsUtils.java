/*
 * Reads and writes SOS-related preferences and masks phone numbers for display. Boolean switches
 * go through EmergencyCallSettings keys, while the low-battery threshold lives in Settings.Global.
 * Display names pass through formatContactName, which picks the raw name, a masked name or a
 * masked address. Masking asks the contact manager for the current hide mode on every call.
 * setEmergencyMode also resets the message sender's counters and broadcasts the new mode.
 */
package com.oplus.sos.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.customize.OplusCustomizeContactManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Pattern;

import app.location.SosMessageSender;
import satellite.BuildFlags;

public class SosSettingsUtils {
    private static final int maskKeepDigitCount = 4;
    /**
     * Used with String.matches, which needs the whole string to match. A value passes only if
     * every character is a digit, +, a parenthesis, whitespace, a comma or a hyphen; the empty
     * string also matches.
     */
    public static Pattern phonePattern = Pattern.compile("^[0-9+()\\s,\\-]*");

    /** 缓存的隐藏模式 */
    private static int cachedHideMode = Integer.MAX_VALUE;

    public static void ensureLowBatteryLevel(Context context) {
        // A missing setting reads as -1, so it is also rewritten to 15.
        if (SosSettingsUtils.getLowBatteryLevel(context) != 15) {
            SosSettingsUtils.setLowBatteryLevel(context);
        }
    }

    /**
     * 将内容中的电话号码部分用掩码规则隐藏.
     *
     * @param context 当前上下文
     * @param text    原始文本
     * @return 隐藏后的文本
     */
    private static String maskNumberInText(Context context, String text) {
        // All non-digits are stripped, so for "Contact 13812345678" number is "13812345678";
        // text.replace finds it only if those digits stand together in text. If text has no
        // digits, masking returns "" and the original text is kept.
        String number = text.replaceAll("[^0-9]", "");
        int hasCode = queryContactHideMode(context);
        String newName = maskPhoneNumber(number, hasCode);
        return TextUtils.isEmpty(newName) ? text : text.replace(number, newName);
    }

    /**
     * 查询联系人号码隐藏模式，查询失败时返回1.
     *
     * @param context 当前上下文
     * @return 隐藏模式值
     */
    private static int queryContactHideMode(Context context) {
        try {
            return OplusCustomizeContactManager.getInstance(context).getContactNumberHideMode();
        } catch (Throwable e) {
            Log.e("SOSHelperAppSettingsUtils", "getContactNumberHideMode e : " + e);
        }
        // Falling back to 1 applies middle masking when the manager call fails.
        return 1;
    }

    /**
     * 获取缓存的隐藏模式.
     */
    public static int getCachedHideMode() {
        return cachedHideMode;
    }

    /**
     * Returns "" rather than null when address is empty or context is null, which also keeps
     * formatContactName from reading a null address.
     */
    public static String getContactDisplayName(Context context, String conatctName, String address) {
        String name = "";
        if (!TextUtils.isEmpty(address) && context != null) {
            name = formatContactName(context, conatctName, address);
        }
        return name;
    }

    public static int getLowBatteryLevel(Context context) {
        if (context == null) {
            return -1;
        }
        int lowBatteryLevel = -1;
        try {
            lowBatteryLevel =
                    Settings.Global.getInt(context.getContentResolver(), "sos_low_battery_notification_level", -1);
        } catch (Exception e) {
            LogUtil.logErrorTagged("SOSHelperAppSettingsUtils", "getLowBatteryLevel has an error: " + e);
        }
        LogUtil.logDebugTagged("SOSHelperAppSettingsUtils", "getLowBatteryLevel: " + lowBatteryLevel);
        return lowBatteryLevel;
    }

    /**
     * 根据隐藏模式对电话号码进行掩码处理.
     *
     * @param sourceNumber 原始长号码
     * @param mode         隐藏模式：1=中间隐藏,2=尾号隐藏,3=仅保留前两位和末位,其他=不隐藏
     * @return 隐藏后的号码
     */
    private static String maskPhoneNumber(String sourceNumber, int mode) {
        if (sourceNumber == null) {
            return null;
        } else {
            sourceNumber = sourceNumber.replaceAll(" ", "");
            int numLength = sourceNumber.length();
            // Numbers shorter than 6 characters, starting with "400", or containing characters
            // outside phonePattern come back unmasked, with spaces already removed. The length
            // floor keeps the substring arithmetic below in range.
            if (TextUtils.isEmpty(sourceNumber) || numLength < 6 || sourceNumber.startsWith("400")
                    || !sourceNumber.matches(phonePattern.pattern())) {
                return sourceNumber;
            }

            switch (mode) {
                case 0:
                    return sourceNumber;
                case 1:
                    // Example: "13812345678" has length 11, so startIndex is (11-4)/2 = 3 and the
                    // result is "138****5678", with the four middle digits replaced.
                    int startIndex = (sourceNumber.length() - maskKeepDigitCount) / 2;
                    sourceNumber = sourceNumber.substring(0, startIndex) + "****"
                            + sourceNumber.substring(startIndex + maskKeepDigitCount);
                    return sourceNumber;
                case 2:
                    // 隐藏尾号4位
                    sourceNumber = sourceNumber.substring(0, sourceNumber.length() - maskKeepDigitCount) + "****";
                    return sourceNumber;
                case 3:
                    if (!BuildFlags.isTailMaskSupported()) {
                        return sourceNumber;
                    }
                    // For example, "13812345678" becomes "13****8"; when the build flag is off the
                    // number is returned unmasked. Mode values outside 0 to 3 match no case and
                    // return the number unchanged.
                    sourceNumber = sourceNumber.substring(0, 2) + "****"
                            + sourceNumber.substring(sourceNumber.length() - 1);
                    break;
            }

            return sourceNumber;
        }
    }

    public static String formatContactName(Context context, String cn, String address) {
        // Names made only of phone characters are treated as numbers, and names starting with the
        // contact prefix get the digits inside them masked. Otherwise a name different from the
        // address is shown as is, and an empty name or one equal to the address shows the masked
        // address.
        if (!TextUtils.isEmpty(cn) && cn.matches(phonePattern.pattern())) {
            return maskPhoneNumber(cn, queryContactHideMode(context));
        } else if (!TextUtils.isEmpty(cn) && (cn.startsWith("联系人") || cn.startsWith("Contact"))) {
            return maskNumberInText(context, cn);
        } else {
            return !TextUtils.isEmpty(cn) && !address.equals(cn)
                    ? cn : maskPhoneNumber(address, queryContactHideMode(context));
        }
    }

    public static boolean isPhoneNumberHidden(Context context) {
        boolean isHide = false;
        // Returns false when the build flag disables masking, when context is null, or when the
        // manager throws; only a mask-enable value of 1 returns true.
        if (!BuildFlags.contactMaskDisabled && context != null) {
            try {
                if (OplusCustomizeContactManager.getInstance(context).getContactNumberMaskEnable() == 1) {
                    isHide = true;
                }
            } catch (Throwable e) {
                Log.e("SOSHelperAppSettingsUtils", "isHidePhoneNum e : " + e);
            }
            return isHide;
        }
        return false;
    }

    public static boolean isInEmergencyMode(Context context) {
        boolean isGoIntoEmergencyMode =
                EmergencyCallSettings.getInstance().getAlarmAssistanceLiveData().getValue();
        LogUtil.logDebugTagged("SOSHelperAppSettingsUtils", "isInEmergencyMode=" + isGoIntoEmergencyMode);
        return isGoIntoEmergencyMode;
    }

    public static boolean isLongTimeUnusedSwitchOn() {
        boolean status = EmergencyCallSettings.getInstance()
                .getSetting("pref_key_longtime_no_used_auto_warning", false);
        LogUtil.logDebugTagged("LongTimeUnused_SOSHelperAppSettingsUtils", "isLongtimeUnusedBtnSwitchOn=" + status);
        return status;
    }

    public static boolean isNoUseLongTimeAutoSendOn() {
        return EmergencyCallSettings.getInstance()
                .getSetting("pref_key_auto_send_time_no_use_for_long_time_pre", false);
    }

    public static boolean isCallEmergencyNumberAutoSendOn() {
        // Unlike the other switches, this one defaults to true when never set.
        return EmergencyCallSettings.getInstance()
                .getSetting("pref_key_auto_send_time_call_emergency_number_pre", true);
    }

    public static boolean isSendMessageSwitchOn() {
        boolean status =
                EmergencyCallSettings.getInstance().getSetting("pref_key_sos_send_message", false);
        LogUtil.logDebugTagged("SOSHelperAppSettingsUtils", "send message switch is on =" + status);
        return status;
    }

    public static boolean isUsePowerBtnSwitchOn() {
        boolean status =
                EmergencyCallSettings.getInstance().getSetting("pref_key_sos_use_power_btn", false);
        LogUtil.logDebugTagged("SOSHelperAppSettingsUtils", "isUsePowerBtnSwitchOn=" + status);
        return status;
    }

    public static void sendEmergencyCallPageBroadcast(Context context) {
        Log.i("SOSHelperAppSettingsUtils", "sendBroadcastToSystemUI.");
        Intent intent = new Intent();
        intent.setAction("oppo.intent.action.SOS_HELPER_EMERGENCY_CALL_PAGE");
        // Only receivers holding this permission get the broadcast.
        context.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
    }

    public static void setEmergencyMode(Context context, boolean isGoIntoEmergencyMode) {
        EmergencyCallSettings.getInstance().setSetting(EmergencyCallSettings.Companion.getALARM_ASSISTANCE_KEY(),
                isGoIntoEmergencyMode);
        LogUtil.logDebugTagged("SOSHelperAppSettingsUtils",
                "setEmergencyMode isGoIntoEmergencyMode=" + isGoIntoEmergencyMode);
        // The mode is stored before the counters reset and the broadcast is sent, so the send
        // count restarts from zero whenever the mode is set, in either direction.
        SosMessageSender.forceSend = false;
        SosMessageSender.sendCount.set(0);
        Intent intent = new Intent();
        intent.setAction("oppo.intent.action.SOS_HELPER_EMERGENCY_MODE");
        intent.putExtra("emergency_mode", isGoIntoEmergencyMode);
        context.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
    }

    public static void setCachedHideMode(int mode) {
        SosSettingsUtils.cachedHideMode = mode;
    }

    public static void setLowBatteryLevel(Context context) {
        // The level is always the fixed value 15, the same value ensureLowBatteryLevel checks
        // against; writeSetting stays false if the write throws.
        int batterLevel = 15;
        if (context == null) {
            return;
        }
        boolean writeSetting = false;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            writeSetting =
                    SettingsValueWriter.writeSetting(contentResolver, "sos_low_battery_notification_level",
                            batterLevel);
        } catch (Exception e) {
            LogUtil.logErrorTagged("SOSHelperAppSettingsUtils", "setLowBatteryLevel has an error." + e);
        }
        LogUtil.logDebugTagged("SOSHelperAppSettingsUtils", "setLowBatteryLevel " + writeSetting);
    }

    public static void setLongTimeUnusedSwitch(boolean status) {
        EmergencyCallSettings.getInstance().setSetting("pref_key_longtime_no_used_auto_warning", status);
        LogUtil.logDebugTagged("SOSHelperAppSettingsUtils", "updateLongtimeUnusedBtnSwitchStatus " + status);
    }

    public static void setNoUseLongTimeAutoSendOn(boolean isOn) {
        EmergencyCallSettings.getInstance().setSetting("pref_key_auto_send_time_no_use_for_long_time_pre", isOn);
    }

    public static void setCallEmergencyNumberAutoSendOn(boolean isOn) {
        EmergencyCallSettings.getInstance().setSetting("pref_key_auto_send_time_call_emergency_number_pre", isOn);
    }

    public static void setSendMessageSwitch(boolean isOn) {
        EmergencyCallSettings.getInstance().setSetting("pref_key_sos_send_message", isOn);
        LogUtil.logDebugTagged("SOSHelperAppSettingsUtils", "updateSendMessageSwitch isOn =" + isOn);
    }

    public static void setUsePowerBtnSwitch(boolean status) {
        EmergencyCallSettings.getInstance().setSetting("pref_key_sos_use_power_btn", status);
        LogUtil.logDebugTagged("SOSHelperAppSettingsUtils", "updateUsePowerBtnSwitchStatus " + status);
    }

}
