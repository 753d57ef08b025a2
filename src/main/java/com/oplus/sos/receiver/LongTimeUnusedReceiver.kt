/*
 * Decides whether a long-time-unused broadcast may start LongtimeUnusedService, and if so stores
 * the trigger time before starting it. The check passes only when all of these hold: the action
 * matches, the feature is supported, its switch is on, at least one emergency contact exists,
 * enough time has passed since the last stored trigger, and SEND_SMS is granted. The stored time
 * is what the next interval check compares against.
 */
package com.oplus.sos.receiver

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oplus.sos.service.LongtimeUnusedService
import com.oplus.sos.utils.AssistanceUrlUtils
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.LongtimeUnusedPrefs
import com.oplus.sos.utils.PermissionUtils2
import com.oplus.sos.utils.SOSUtils
import com.oplus.sos.utils.SosSettingsUtils
import satellite.SatelliteFeatureSupport

class LongTimeUnusedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val action: String? = intent?.action
        if (action != null) {
            LogUtil.logDebugTagged(TAG, "onReceive : action = $action")
        }
        if (action == null || context == null) {
            LogUtil.logErrorTagged(TAG, "onReceive : action or context can not be null.")
            return
        }
        // Storing the time here, before the start, is what makes later broadcasts inside the
        // interval fail isIntervalElapsed.
        if (isTriggerAllowed(action, context)) {
            LongtimeUnusedPrefs().setLastTriggerTime(System.currentTimeMillis())
            LongtimeUnusedService.start(context)
        }
    }
    companion object {
        private const val TAG: String = "LongTimeUnused_LongTimeUnusedReceiver"
    }

    private fun isTriggerAllowed(action: String, context: Context): Boolean =
        if ("oplus.intent.action.LONGTIME_UNUSED_FOR_SOS" == action) {
            if (!(SatelliteFeatureSupport.isLongTimeUnusedSupported())){
                false
            } else if (!SosSettingsUtils.isLongTimeUnusedSwitchOn())
                false
            else if (SOSUtils.getMyEmergencyContacts().size <= 0)
                false
            else
                isIntervalElapsed() && PermissionUtils2.hasPermission(
                    context,
                    Manifest.permission.SEND_SMS
                )
        } else false

    private fun isIntervalElapsed(): Boolean {
        if (AssistanceUrlUtils.isTestKeyEnabled()) {
            LogUtil.logDebugTagged(TAG, "test environment is open, no limit.")
            return true
        }
        // The threshold is 48 hours minus 10 minutes: 172,800,000 − 600,000 = 172,200,000 ms. A
        // trigger 47h50m plus 1 ms after the last one therefore counts as elapsed.
        val isLastSendMoreThan48H =
            System.currentTimeMillis() - LongtimeUnusedPrefs().getLastTriggerTime() > 48 * 60 * 60 * 1000L - 10 * 60 * 1000L
        LogUtil.logDebugTagged(
            TAG,
            "isLastSendMoreThan48H = " + isLastSendMoreThan48H + ", lastTriggerFunctionTime = " + LongtimeUnusedPrefs().getLastTriggerTime()
        )

        return isLastSendMoreThan48H
    }
}
