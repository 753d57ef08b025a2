/*
 * States what a settings owner must expose to take part in sync: only reading and writing a value
 * by key are required. By default a provider declares no keys, never merges and offers no live
 * data. containsKey spans both the plain and the encrypted key lists, and SettingsSyncManager uses
 * it to route reads and writes. EncryptedSettingsProvider also uses the encrypted list, needMerge
 * and mergeSyncValue to resolve conflicts.
 */
package app.sync

import androidx.lifecycle.LiveData

/**
 * 配置提供器接口
 */
interface SyncDataProvider {

    /**
     * 获取同步属性
     *
     * @param key 属性名称
     * @return 属性值
     */
    fun getSyncValue(key: String): String?

    /**
     * 设置同步属性
     *
     * @param key 属性名称
     * @param value 属性值
     * @return 是否成功
     */
    fun setSyncValue(key: String, value: String): Boolean

    /**
     * 是否需要合并云端值与本地值
     */
    fun needMerge(key: String) : Boolean  = false

    /**
     * 合并属性
     */
    fun mergeSyncValue(key: String, cloudValue: String, realValue: String): String? = null

    /**
     * 属性ID列表
     */
    fun getSyncKeys(): List<String> {
        return emptyList()
    }

    /**
     * 加密属性ID列表
     */
    fun getSyncEncryptKeys(): List<String> = emptyList()

    /**
     * 是否包含属性key
     */
    fun containsKey(key: String): Boolean {
        // Because both lists count, the plain manager routes encrypted keys to this provider too.
        return getSyncEncryptKeys().contains(key) || getSyncKeys().contains(key)
    }

    /**
     * 属性变化监听
     */
    fun getSyncLiveData(key: String): LiveData<*>? = null

    /**
     * 属性变化监听
     */
    fun getSyncLiveData(): Map<String, LiveData<*>> {
        // A LinkedHashMap keeps plain keys first and encrypted keys after them; keys with null
        // live data are left out.
        val result = LinkedHashMap<String, LiveData<*>>()
        for (key in getSyncKeys()) {
            getSyncLiveData(key)?.let {
                result[key] = it
            }
        }
        for (key in getSyncEncryptKeys()) {
            getSyncLiveData(key)?.let {
                result[key] = it
            }
        }
        return result
    }
}
