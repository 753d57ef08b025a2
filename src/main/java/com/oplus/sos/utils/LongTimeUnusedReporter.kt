package com.oplus.sos.utils

import android.content.Context
import android.content.Intent
import satellite.AppContextHolder
import sos.statistics.SosStatistics

object LongTimeUnusedReporter {

    private const val TAG = "LongTimeUnused_"

    /**
     * Event id sent together with page id "03" in trackCommon.
     */
    private const val EVENT_ID = "0011"

    /**
     * Sends one statistics event per call. All values go as strings, and the send mode is read at
     * call time, not when the messages were queued.
     */
    @JvmStatic
    fun reportUnusedMessages(context: Context = AppContextHolder.getApplicationContext(), recipientSize: Int, messageCount: Int) {
        val map = hashMapOf<String, String>()
        map["message_number"] = messageCount.toString()
        map["recipient_size"] = recipientSize.toString()
        LogUtil.logDebugTagged(TAG, "message_count = $messageCount, recipient_size = $recipientSize")
        map["send_mode"] = SosStatistics.getWorkModeName()
        SosStatistics.trackCommon(context, "03", EVENT_ID, map)
    }

    /**
     * Reports unused messages using data extracted from an Intent and LongtimeUnusedPrefs.
     *
     * @param intent The Intent containing potentially relevant extras.
     * @param longtimeUnusedPrefs Preferences containing information about unused messages.
     */
    @JvmStatic
    fun reportFromIntent(context: Context, intent: Intent, longtimeUnusedPrefs: LongtimeUnusedPrefs) {
        // 0 is passed as the fallback recipient count when the extra is absent.
        val recipientSize = IntentUtil.getIntExtraSafely(intent, "message_send_contactlist_size", 0)
        val messageCount = longtimeUnusedPrefs.getMessageCount()
        reportUnusedMessages(context, recipientSize, messageCount)
    }
}
