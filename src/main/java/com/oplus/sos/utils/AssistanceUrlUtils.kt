package com.oplus.sos.utils

import androidx.preference.PreferenceManager
import satellite.AppContextHolder

/**
 * Utility functions for handling assistance URL settings
 */
object AssistanceUrlUtils {

    /**
     * Gets the assistance URL depending on the enabled mode
     */
    @JvmStatic
    fun getTestAssistanceUrl(isEPSEnable: Boolean): String? =
        if (isEPSEnable) getAssistanceUrlEps() else getAssistanceUrl()

    /**
     * Gets the assistance URL from shared preferences
     */
    fun getAssistanceUrl(): String? {
        val testSharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getApplication())
        // Returns "" when the key was never set.
        return testSharedPreferences.getString("test_alarm_assistance_url", "")
    }

    /**
     * Gets the EPS assistance URL from shared preferences
     */
    fun getAssistanceUrlEps(): String? {
        val testSharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getApplication())
        // Separate key from the normal URL, so each mode keeps its own value. Returns "" when
        // unset.
        return testSharedPreferences.getString("test_alarm_assistance_url_eps", "")
    }

    /**
     * Checks if the test key is enabled
     */
    fun isTestKeyEnabled(): Boolean {
        val testSharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getApplication())
        // Defaults to false when the key has never been written.
        return testSharedPreferences.getBoolean("test_key_for_sos", false)
    }
}
