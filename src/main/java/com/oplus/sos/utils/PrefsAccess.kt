/*
 * Minimal contract for a named preference store with boolean reads and writes.
 */
package com.oplus.sos.utils

interface PrefsAccess {
    fun getSharedPreferencesName(): String

    fun putBoolean(key: String?, value: Boolean)

    fun getBoolean(key: String?, defaultValue: Boolean): Boolean
}
