/*
 * Adapts the alarm-assistance feature to the Controller interface, sending enable, state, reset
 * and active calls to the SOS settings, the app settings accessor and the notification helper.
 */
package com.oplus.sos.utils

import app.autocall.SosSettings
import device.Controller
import sos.notification.SosNotificationHelper

class AlarmAssistanceAdapter : Controller {

    override fun setEnabled(isOn: Boolean) {
       SosSettings.getInstance().setAlarmFlag(isOn)
    }

    override fun getState(): Int {
        // Returns -1 while the setting has never been stored, the same sentinel
        // EmergencyCallSettings checks on this key.
        return SettingsAccessor.getInstance().getIntSetting("key_com_oplus_sos_alarm_assistance", -1)
    }

    override fun reset() {
        SosNotificationHelper.cancelAlarmAssistanceUpdateNotification()
    }

    override fun isActive(): Boolean {
        return EmergencyCallSettings.getInstance().isAlarmAssistanceOn()
    }
}
