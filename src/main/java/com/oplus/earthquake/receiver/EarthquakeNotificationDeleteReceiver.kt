/*
 * Logs every broadcast it gets and, for the earthquake notification delete action, reports to
 * statistics how many whole minutes the warning notification stayed shown.
 */
package com.oplus.earthquake.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.oplus.earthquake.EarthquakeInit
import sos.statistics.SosStatistics

class EarthquakeNotificationDeleteReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "EarthquakeNotificationDeleteReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        Log.d("EQWaring_$TAG", "$TAG onReceive : action = $action")
        if ("oppo.intent.action.DELETE_EARTHQUAKE_NOTIFICATION" == action) {
            val nowTime = System.currentTimeMillis()
            // Integer division truncates, so 150000 ms since display reports "2" and anything
            // under 60000 ms reports "0".
            val minute = (nowTime - EarthquakeInit.sWarningNotificationShowTime) / (1000 * 60)
            SosStatistics.trackEventWithIds(
                    EarthquakeInit.getApplicationContext(),
                    "05",
                    "1502",
                    "notification_clean",
                    minute.toString()
            )
        }
    }
}
