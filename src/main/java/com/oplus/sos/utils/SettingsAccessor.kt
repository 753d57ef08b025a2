/*
 * Reads and writes integer values in one of the three Android settings tables, chosen by each
 * instance's Scope. The companion holds one lazily built accessor per scope, all on the
 * application, and getInstance returns the SYSTEM one. The public get and put methods wrap the
 * scope dispatch and turn any exception into a log line.
 */
package com.oplus.sos.utils

import android.app.Application
import android.content.Context
import android.provider.Settings
import satellite.AppContextHolder

/**
 * 系统设置访问器（支持多实例）
 */
class SettingsAccessor private constructor(
    private val context: Context,
    private val scope: Scope
) {
    /** 作用域枚举 */
    private enum class Scope { GLOBAL, SECURE, SYSTEM }

    /**
     * The instance's fixed scope selects the table. The default is returned when the key is
     * absent.
     */
    private fun readSetting(name: String, default: Int): Int = when (scope) {
        Scope.GLOBAL -> Settings.Global.getInt(context.contentResolver, name,  default)
        Scope.SECURE -> Settings.Secure.getInt(context.contentResolver, name,  default)
        Scope.SYSTEM -> Settings.System.getInt(context.contentResolver, name,  default)
    }

    private fun writeSetting(name: String, value: Int) {
        when (scope) {
            Scope.GLOBAL -> Settings.Global.putInt(context.contentResolver, name,  value)
            Scope.SECURE -> Settings.Secure.putInt(context.contentResolver, name,  value)
            Scope.SYSTEM -> Settings.System.putInt(context.contentResolver, name,  value)
        }
    }

    /** 获取整型设置（带默认值） */
    fun getIntSetting(key: String, defaultValue: Int): Int =
        try { readSetting(key, defaultValue) } catch (e: Exception) {
            // A failed read is logged and reported as the caller's default, so it looks the same
            // as an absent key.
            logErrorTagged(e)
            defaultValue
        }

    /** 保存整型设置 */
    fun putIntSetting(key: String, value: Int) {
        // A failed write is only logged, and the caller gets no signal that the value was not
        // stored.
        try { writeSetting(key, value) } catch (e: Exception) { logErrorTagged(e) }
    }

    private fun logErrorTagged(t: Throwable) {
        // The top stack frame supplies the class name used as the log tag, plus the method and
        // line for the message.
        val line = t.stackTrace[0].lineNumber
        val methodName= t.stackTrace[0].methodName
        LogUtil.logErrorTagged(t.stackTrace[0].className, "line:$line $methodName ${t.message}")
    }

    companion object {
        /**
         * The application is fetched when the companion is first initialized, so it must be
         * available before any accessor is requested.
         */
        private val application: Application = AppContextHolder.getApplication()

        /** 全局设置实例（线程安全） */
        private val globalLazy: Lazy<SettingsAccessor> = lazy { createGlobalInstance() }
        private fun createGlobalInstance(): SettingsAccessor =
            SettingsAccessor(application, Scope.GLOBAL)

        /** 安全设置实例（线程安全） */

        private val secureLazy: Lazy<SettingsAccessor> = lazy { createSecureInstance() }
        private fun createSecureInstance(): SettingsAccessor =
            SettingsAccessor(application, Scope.SECURE)

        /** 系统设置实例（线程安全）*/
        private val systemLazy: Lazy<SettingsAccessor> = lazy { createSystemInstance() }
        /**
         * Kotlin lazy defaults to synchronized, so concurrent first calls build a single SYSTEM
         * accessor.
         */
        private fun createSystemInstance(): SettingsAccessor =
            SettingsAccessor(application, Scope.SYSTEM)

        /** 获取系统设置实例 */
        @JvmStatic
        fun getInstance(): SettingsAccessor = systemLazy.value
    }
}
