/*
 * Keeps the last trigger time and a message count in the "longtime_unused" preferences file. Each
 * is saved unencrypted through BasePrefs's typed put, and each reads as 0 when it was never
 * written.
 */
package com.oplus.sos.utils

import android.content.Context
import satellite.AppContextHolder

class LongtimeUnusedPrefs(context: Context = AppContextHolder.appContext) : BasePrefs(context) {
    companion object {
        /**
         * 上一次触发功能的时间
         */
        private const val LAST_TRIGGER_FUNCTION_TIME = "last_trigger_function_time"

        /**
         * 消息次数
         */
        private const val MESSAGE_COUNT = "message_count"
    }

    override fun getSharedPreferencesName(): String {
        return "longtime_unused"
    }

    fun getLastTriggerTime(): Long {
        return getLong(LAST_TRIGGER_FUNCTION_TIME,0L)
    }

    fun getMessageCount(): Int {
        return getInt(MESSAGE_COUNT,0)
    }

    fun setLastTriggerTime(time: Long) {
        putLong(LAST_TRIGGER_FUNCTION_TIME,time)
    }

    fun setMessageCount(count: Int) {
        putInt(MESSAGE_COUNT, count)
    }

}
