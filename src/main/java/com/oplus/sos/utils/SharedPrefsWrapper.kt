/*
 * Reads booleans and strings from a named app preference file, falling back to FallbackPrefs when
 * a key is absent or is stored with another type. The preference file is opened lazily on first
 * access.
 */
package com.oplus.sos.utils

import android.content.SharedPreferences
import app.config2.FallbackPrefs
import satellite.AppContextHolder

class SharedPrefsWrapper(private val prefsName: String) {
    val prefs: SharedPreferences by lazy {
        createPrefs(this)
    }

    fun getBoolean(key: String, def: Boolean = false): Boolean {
        val settingsPref = try {
            // A stored value of the wrong type throws ClassCastException, which is treated the
            // same as a missing key.
            if (prefs.contains(key)) {
                prefs.getBoolean(key, false)
            } else {
                null
            }
        } catch (e: ClassCastException) {
            null
        }
        return settingsPref ?: run {
            val backupPref = FallbackPrefs.instance.getValue(key)
            // The fallback value is used only when it has the requested type. For example, a
            // fallback String for a boolean key yields def.
            backupPref as? Boolean ?: def
        }
    }

    fun getString(key: String, def: String?): String? {
        val settingsPref = try {
            if (prefs.contains(key)) {
                prefs.getString(key, "")
            } else {
                null
            }
        } catch (e: ClassCastException) {
            null
        }
        return settingsPref ?: run {
            val backupPref = FallbackPrefs.instance.getValue(key)
            backupPref as? String ?: def
        }
    }

    companion object {
        private fun createPrefs(sharedPrefsWrapper: SharedPrefsWrapper): SharedPreferences {
            return AppContextHolder.getApplicationContext().getSharedPreferences(
                sharedPrefsWrapper.prefsName,
                0
            )
        }
    }
}
