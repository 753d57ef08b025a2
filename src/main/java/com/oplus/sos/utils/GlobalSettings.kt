/*
 * Reads and writes integer settings in the Global, Secure or System table, chosen per instance,
 * and logs failures instead of throwing them. Instances come only from the companion's global,
 * secure and system properties. Each is built lazily on first access and reused afterwards.
 */
package com.oplus.sos.utils

import android.content.Context
import android.provider.Settings
import satellite.AppContextHolder

/**
 * 安全包装 Settings 键值读写，出现异常时记录日志而不抛出。
 */
class GlobalSettings private constructor(
    private val context: Context,
    private val scope: Scope,
) {

    private enum class Scope { GLOBAL, SECURE, SYSTEM }

    /**
     * On any Exception the caller gets defaultValue, so a failed read looks the same as a missing
     * key.
     */
    fun getInt(key: String, defaultValue: Int): Int = try {
        when (scope) {
            Scope.GLOBAL -> Settings.Global.getInt(context.contentResolver, key, defaultValue)
            Scope.SECURE -> Settings.Secure.getInt(context.contentResolver, key, defaultValue)
            Scope.SYSTEM -> Settings.System.getInt(context.contentResolver, key, defaultValue)
        }
    } catch (throwable: Exception) {
        logSilentFailure(throwable)
        defaultValue
    }

    /**
     * Each table writes through its own writer object; a failure is logged and dropped, so callers
     * cannot tell whether the write happened.
     */
    fun putInt(key: String, value: Int) {
        try {
            when (scope) {
                Scope.GLOBAL -> SettingsValueWriter.writeSetting(context.contentResolver, key, value)
                Scope.SECURE -> SettingsValueWriterQ.writeSetting(context.contentResolver, key, value)
                Scope.SYSTEM -> SettingsValueWriterR.writeSetting(context.contentResolver, key, value)
            }
        } catch (throwable: Exception) {
            logSilentFailure(throwable)
        }
    }

    companion object {
        /**
         * Read once when the companion is initialised, so all three instances share this context.
         */
        private val app = AppContextHolder.get()

        private fun createGlobal(): GlobalSettings = GlobalSettings(app, Scope.GLOBAL)
        private fun createSecure(): GlobalSettings = GlobalSettings(app, Scope.SECURE)
        private fun createSystem(): GlobalSettings = GlobalSettings(app, Scope.SYSTEM)

        private val globalHelper = lazy(::createGlobal)
        private val secureHelper = lazy(::createSecure)
        private val systemHelper = lazy(::createSystem)

        val global: GlobalSettings
            get() = globalHelper.value

        val secure: GlobalSettings
            get() = secureHelper.value

        val system: GlobalSettings
            get() = systemHelper.value
    }
}
