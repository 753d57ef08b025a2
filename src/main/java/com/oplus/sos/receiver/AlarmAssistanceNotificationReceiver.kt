/*
 * Handles taps on the alarm-assistance guide notification. The not-remind action also stores a
 * preference flag; every action cancels the notification and records a click statistic labelled by
 * which case applied.
 */
package com.oplus.sos.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SosPrefs
import sos.notification.SosNotificationHelper
import sos.statistics.SosStatistics

class AlarmAssistanceNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action: String? = intent.action
        LogUtil.logDebugTagged(
            "AlarmAssistanceNotificationReceiver",
            "AlarmAssistanceNotificationReceiver onReceive : action = $action"
        )
        // Any other action counts as a plain dismissal: it is tracked as "Clean" and leaves the
        // preference unchanged.
        val isRemind = "oppo.intent.action.alarm_assistance_guide_notification_not_remind" == action
        if (isRemind) SosPrefs.putBoolean("key_set_alarm_assistance_guide_notification_not_remind", true)
        SosNotificationHelper.cancelAlarmAssistanceGuideNotification(context)
        SosStatistics.trackEventWithIds(context, "04", "2107", "click_item", if (isRemind) "No_longer_remind" else "Clean")
    }

}
