package com.oplus.sos.utils

import android.content.Intent
import android.content.IntentFilter
import satellite.AppContextHolder

/**
 * Utility class for battery-related operations
 */
object BatteryUtil {
    private const val TAG = "BatteryUtil"
    
    /**
     * The battery intent, fetched again on every access so that each read reports the current
     * level
     */
    private val  batteryIntentLazy: Intent?
        get() = fetchBatteryIntent()
    
    /**
     * Fetches the battery intent from the system
     */
    private fun fetchBatteryIntent(): Intent? {
        val intentFilter = IntentFilter("android.intent.action.BATTERY_CHANGED")
        return ReceiverCompat.registerReceiverWithFlags(
            AppContextHolder.getApplication(),
            null,
            intentFilter
        )
    }
    
    /**
     * Gets the current battery intent
     */
    private fun getBatteryIntent(): Intent? {
        return batteryIntentLazy
    }
    
    /**
     * Reads the current battery level percentage
     */
    private fun readBatteryLevel(): Int {
        val intent = getBatteryIntent()
        val currentBatteryLevel = intent?.run {
            val level = getIntExtra("level", -1)
            val scale = getIntExtra("scale", -1)
            // Uses integer division. For example, level 45 with scale 100 gives 45, and level 1
            // with scale 200 gives 0.
            level * 100 / scale
        } ?: 0
        
        LogUtil.logDebugTagged(TAG, "currentBatteryLevel  = $currentBatteryLevel")
        return currentBatteryLevel
    }
    
    /**
     * Checks if the battery level is at least 10%
     */
    @JvmStatic
    fun isBatteryLevelAtLeastTen(): Boolean {
        // The boundary is inclusive: exactly 10% passes.
        val isAtLeastTen = readBatteryLevel() >= 10
        LogUtil.logDebugTagged(TAG, "isBatterylevelNotLessThanTen = $isAtLeastTen")
        return isAtLeastTen
    }
}
