/*
 * Defines a key-value settings store: lookups by key, readiness and sync checks, a status source,
 * and writes that may throw IOException.
 */
package app.settings

import java.io.IOException

interface SettingStore {
    fun getKeys(): List<String>
    fun getSetting(key: String): String?

    /**
     * Returns [value] unless an implementation resolves the setting itself.
     */
    fun getSettingOrDefault(key: String, value: String): String {
        return value
    }

    fun isReady(): Boolean
    fun isSyncing(): Boolean
    fun getStatus(): SettingSource?
    @Throws(IOException::class)
    fun putSetting(key: String, value: String): Boolean
}
