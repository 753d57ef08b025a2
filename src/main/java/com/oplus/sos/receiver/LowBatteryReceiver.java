/*
 * Handles the SOS low-battery broadcast, but only when the feature is available and the phone is
 * not charging. With the low-battery settings switch on and at least one emergency contact saved,
 * it starts the notification service when all four location and contact checks pass, and otherwise
 * posts a low-battery notification. With the switch off, it posts a guide notification unless the
 * user chose not to be reminded.
 */
package com.oplus.sos.receiver;

import sos.notification.LowBatteryNotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oplus.sos.feature.SpecialFunction;
import com.oplus.sos.utils.MyContactPrefs;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.LowBatteryUtils;
import com.oplus.sos.utils.PrefsHelper;

public class LowBatteryReceiver extends BroadcastReceiver {
    private static final String TAG = "SOSHelperAppLowBatteryReceiver";

    private boolean isLowBatteryAction(String action) {
        return "oppo.intent.action.SOS_LOW_BATTERY_NOTIFICATION".equals(action)
                || "oplus.intent.action.SOS_LOW_BATTERY_NOTIFICATION".equals(action);
    }

    private void handleLowBattery(Context context) {
        boolean isLowBatterySwitchOn = LowBatteryUtils.isLowBatterySettingsSwitchOn(context);
        // isNotRemind is also true when the switch is on, but it is read only in the switch-off
        // branch, where it reflects just the "not_remind" preference.
        boolean isNotRemind = PrefsHelper.getBoolean("not_remind", false)
                || isLowBatterySwitchOn;

        LogUtil.logDebugTagged(TAG,
                "isLowBatterySwitchOn: " + isLowBatterySwitchOn + ", isNotRemind: " + isNotRemind);
        if (isLowBatterySwitchOn) {
            MyContactPrefs myContactPrefs = new MyContactPrefs(context);
            // With no emergency contacts saved, nothing is sent.
            if (myContactPrefs.getEmergencyContacts().size() > 0) {
                if (LowBatteryUtils.isLocationSwitchOn(context)
                        && LowBatteryUtils.checkRequirementsMet(null, context, false, false)
                        && LowBatteryUtils.isLocationServiceOn(context)
                        && LowBatteryUtils.isEmergencyContactsEmpty(context)) {
                    LowBatteryUtils.startNotificationService(context);
                } else {
                    LowBatteryNotifier.sendLowBatteryNotification(context);
                }
            }
        } else {
            if (!isNotRemind) {
                LowBatteryNotifier.sendLowBatteryGuideNotification(context);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            LogUtil.logDebugTagged(TAG, "onReceive context or intent is null.");
            return;
        }

        String action = intent.getAction();
        LogUtil.logDebugTagged(TAG, "onReceive action: "
                + action + ",isSupportLowBattery=" + SpecialFunction.INSTANCE.isSupportLowBattery());
        // Both the oppo and oplus action spellings are accepted, and the action is checked after
        // the availability and charging checks.
        if (LowBatteryUtils.isLowBatteryAvailable(context)
                && !LowBatteryUtils.isCharging(context)
                && isLowBatteryAction(action)) {
            handleLowBattery(context);
        }
    }
}
