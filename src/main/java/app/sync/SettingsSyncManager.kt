/*
 * Acts as a SettingStore over a list of SyncDataProviders: reads and writes go to the first
 * provider whose containsKey matches. The sync keys are gathered from each provider's getSyncKeys.
 * A cached SettingSource is reset to DEFAULT and saved by isReady, and reloaded from preferences
 * by isSyncing, both through SyncAgent's companion. queryDbValue reads a key's last recorded value
 * from the SettingsDatabase named by getSettingsKey. Subclasses swap the database name, the
 * source-type key, the key list and value hashing through the open methods.
 */
package app.sync

import app.settings.SettingSource
import app.settings.SettingStore
import app.settings.SettingsDatabase
import com.oplus.sos.utils.LogUtil
import satellite.AppContextHolder
import listener.SyncListener as StatisticsApi

open class SettingsSyncManager(
    private val providers: List<SyncDataProvider>,
    private val statisticsApi: StatisticsApi,
) : SettingStore {

    companion object

    // 配置同步属性名称
    private val settingsKeyValue = "settings_sync"

    // 数据同步类型字段名称
    private val sourceTypeKey = "setting_sync_source_type"

    // 缓存源类型
    private var sourceType = SettingSource.DEFAULT

    /**
     * Compares the local value with the recorded one after passing it through getSettingOrDefault.
     * Example: local null and record null gives clean; local null with any record gives dirty.
     */
    private fun isDirty(key: String): Boolean {
        val originValue = getSetting(key)
        val dbValue = queryDbValue(key)
        return if (originValue == null) {
            dbValue != null
        } else {
            dbValue != getSettingOrDefault(key, originValue)
        }
    }

    override fun getSetting(key: String): String? {
        // Provider order matters: if two providers claim the key, the earlier one wins.
        providers.forEach { provider ->
            if (provider.containsKey(key)) {
                return provider.getSyncValue(key)
            }
        }
        return null
    }

    override fun isReady(): Boolean {
        sourceType = SettingSource.DEFAULT
        //恢复状态
        SyncAgent.setSourceType(getSourceTypeKey(), sourceType)

        return true
    }

    override fun getStatus(): SettingSource {
        return sourceType
    }

    override fun getKeys(): List<String> {
        return collectSyncKeys()
    }

    override fun putSetting(key: String, value: String): Boolean {
        LogUtil.logDebugTagged("SOSCloudSync_SettingsSync", "setValue: $key")
        // Dirtiness is measured before the provider write, so it reflects the state the new value
        // replaces; this statistic is recorded even when no provider owns the key.
        statisticsApi.setValue(key, value, isDirty(key))
        providers.forEach { provider ->
            if (provider.containsKey(key)) {
                // Returns the owning provider's success flag; with no owner, the result is false.
                return provider.setSyncValue(key, value)
            }
        }
        return false
    }

    override fun isSyncing(): Boolean {
        // Picks up the source type persisted by isReady or by SyncAgent.setSourceTypeAll; the
        // result is always true.
        sourceType = SyncAgent.getSourceType(getSourceTypeKey())
        return true
    }

    protected fun getProviders() = providers

    protected open fun getSettingsKey() : String {
        return settingsKeyValue
    }

    protected open fun getSourceTypeKey() : String {
        return sourceTypeKey
    }

    protected open fun collectSyncKeys() : List<String> {
        return providers.flatMapTo(ArrayList()) { it.getSyncKeys() }
    }

    fun queryDbValue(key: String): String? {
        // Opens the database named by the current getSettingsKey on each call, so the encrypted
        // subclass reads its own store. It returns the first matching row's value, or null when
        // there is no row or no cursor; use closes the cursor.
        val settingsDb = SettingsDatabase.getInstance(AppContextHolder.getApplicationContext(), getSettingsKey())
        val database = settingsDb.readableDatabase
        return settingsDb.query(database, arrayOf("value"), "key = ?", arrayOf(key), null, null, null)
            ?.use { cursor ->
                if (cursor.moveToFirst()) {
                    cursor.getString(0)
                } else {
                    null
                }
            }
    }
}
