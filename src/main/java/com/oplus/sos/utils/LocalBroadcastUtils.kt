package com.oplus.sos.utils

import android.content.Intent
import satellite.AppContextHolder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import satellite.BuildFlags

/**
 * Utility class for handling local broadcasts
 */
object LocalBroadcastUtils {
    
    /**
     * Send a local broadcast with the given key-value pair and action
     * Only sends if feature flag is enabled
     */
    @JvmStatic
    fun sendLocalBroadcast(key: String, action: String) {
        // Nothing is sent while the feature flag is off.
        if (BuildFlags.isMultiDisplayEnabled()) {
            val intent = Intent()
            // The caller's key carries the current display id as its extra value.
            intent.putExtra(key, DisplayUtils.getCurrentDisplayId())
            intent.action = action
            val application = AppContextHolder.getApplication()
            LocalBroadcastManager.getInstance(
                application
            ).sendBroadcast(intent)
        }
    }
}
