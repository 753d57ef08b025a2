package com.oplus.sos.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import satellite.AppContextHolder

/**
 * 通用SharedPreferences基类：提供基础的存储操作方法
 *
 * @param context 上下文对象，默认使用应用容器上下文
 */
abstract class BasePrefs(val context: Context = AppContextHolder.appContext) : PrefsAccess {

    /** SharedPreferences实例，延迟初始化 */
    protected val prefs: SharedPreferences by lazy {
        // Evaluated on the first use of prefs, not during construction, so a subclass's
        // getSharedPreferencesName() override is safe to call here. An empty name selects the
        // app's default preferences file.
        if (getSharedPreferencesName().isEmpty()) {
            // 使用默认SharedPreferences
            PreferenceManager.getDefaultSharedPreferences(context)
        } else {
            // 使用指定名称的SharedPreferences
            context.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE)
        }
    }

    /**
     * 清空所有存储的数据
     * 该方法会删除SharedPreferences中的所有键值对
     */
    open fun clear() = prefs.edit().clear().apply()

    /**
     * 检查是否包含指定键
     *
     * @param key 要检查的键
     * @return 如果包含该键返回true，否则返回false
     */
    open operator fun contains(key: String): Boolean = prefs.contains(key)

    /**
     * 获取所有存储的数据
     *
     * @return 包含所有键值对的Map
     */
    open fun getAll(): Map<String, *> = prefs.all ?: emptyMap<String, Any>()

    /**
     * 获取布尔值
     *
     * @param key 键
     * @param defaultValue 默认值，当键不存在时返回
     * @return 存储的布尔值或默认值
     */
    override fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        // validateKey runs before every read and write, and the default does nothing. A value
        // stored under this key with another type makes the read throw ClassCastException.
        validateKey(key)
        return prefs.getBoolean(key, defaultValue)
    }

    /**
     * 获取字节数组
     * 通过Base64解码存储的字符串获取字节数组
     *
     * @param key 键
     * @return 存储的字节数组，若不存在则返回null
     */
    open fun getBytes(key: String?): ByteArray? {
        // Goes through getString, so a subclass override of getString also decides how bytes are
        // read. Base64.decode throws IllegalArgumentException on text that isn't valid Base64.
        return getString(key, null)?.let { Base64.decode(it, Base64.DEFAULT) }
    }

    /**
     * 获取浮点数
     *
     * @param key 键
     * @param defaultValue 默认值，当键不存在时返回
     * @return 存储的浮点数或默认值
     */
    open fun getFloat(key: String?, defaultValue: Float): Float {
        validateKey(key)
        return prefs.getFloat(key, defaultValue)
    }

    /**
     * 获取整数
     *
     * @param key 键
     * @param defaultValue 默认值，当键不存在时返回
     * @return 存储的整数或默认值
     */
    open fun getInt(key: String?, defaultValue: Int): Int {
        validateKey(key)
        return prefs.getInt(key, defaultValue)
    }

    /**
     * 获取长整数
     *
     * @param key 键
     * @param defaultValue 默认值，当键不存在时返回
     * @return 存储的长整数或默认值
     */
    open fun getLong(key: String?, defaultValue: Long): Long {
        validateKey(key)
        return prefs.getLong(key, defaultValue)
    }

    /**
     * 获取字符串
     *
     * @param key 键
     * @param defaultValue 默认值，当键不存在时返回
     * @return 存储的字符串或默认值
     */
    open fun getString(key: String?, defaultValue: String?): String? {
        validateKey(key)
        return prefs.getString(key, defaultValue)
    }

    /**
     * 版本升级回调，默认空实现
     *
     * @param oldVersion 旧版本号
     * @param newVersion 新版本号
     */
    open fun onUpgrade(oldVersion: Int, newVersion: Int) = Unit

    /**
     * 保存布尔值
     *
     * @param key 键
     * @param value 要保存的布尔值
     */
    override fun putBoolean(key: String?, value: Boolean) {
        validateKey(key)
        val editor = prefs.edit()
        editor.putBoolean(key, value)
        // apply() updates the in-memory map at once and writes to disk in the background, so write
        // errors are not reported here.
        editor.apply()
    }

    /**
     * 保存字节数组
     * 将字节数组通过Base64编码后存储为字符串
     *
     * @param key 键
     * @param bytes 要保存的字节数组
     */
    open fun putBytes(key: String?, bytes: ByteArray?) {
        // Routed through putString so subclass overrides apply to bytes too. Base64.DEFAULT
        // inserts line breaks, which decoding with the same flag accepts.
        putString(key, Base64.encodeToString(bytes, Base64.DEFAULT))
    }

    /**
     * 保存浮点数
     *
     * @param key 键
     * @param value 要保存的浮点数
     */
    open fun putFloat(key: String?, value: Float) {
        validateKey(key)
        // The KTX edit block defaults to commit = false, so this also uses apply().
        prefs.edit {
            putFloat(key, value)
        }
    }

    /**
     * 保存整数
     *
     * @param key 键
     * @param value 要保存的整数
     */
    open fun putInt(key: String?, value: Int) {
        validateKey(key)
        prefs.edit{
            putInt(key, value)
        }
    }

    /**
     * 保存长整数
     *
     * @param key 键
     * @param value 要保存的长整数
     */
    open fun putLong(key: String?, value: Long) {
        validateKey(key)
        val editor = prefs.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    /**
     * 保存字符串
     *
     * @param key 键
     * @param value 要保存的字符串
     */
    open fun putString(key: String?, value: String?) {
        validateKey(key)
        val editor = prefs.edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * 注册SharedPreferences变化监听器
     *
     * @param listener 变化监听器
     */
    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        // SharedPreferences holds listeners only weakly, so the caller must keep its own reference
        // or callbacks stop.
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * 删除指定键的数据
     *
     * @param key 要删除的键
     */
    open fun remove(key: String?) {
        validateKey(key)
        val editor = prefs.edit()
        editor.remove(key)
        editor.apply()
    }

    /**
     * 取消注册SharedPreferences变化监听器
     *
     * @param listener 要取消注册的监听器
     */
    fun unRegisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * 验证键名合法性
     * 默认实现不进行验证，子类可重写此方法添加验证逻辑
     *
     * @param key 要验证的键名
     */
    open fun validateKey(key: String?) {
        // 默认空实现，供子类重写
    }
}
