/*
 * Syncs the providers' encrypted keys through SettingsSyncManager, using its own database name and
 * source-type preference key. It compares values by MD5 hash instead of raw text. When a cloud
 * value arrives for a key whose provider asks to merge, putSetting checks the stored hashed
 * record. If neither the cloud value nor the local value matches that record, the provider's merge
 * result is written. pendingReset then makes the next isReady call return false once.
 */
package app.sync

import android.text.TextUtils
import app.settings.SettingSource
import com.oplus.sos.utils.Md5Utils
import listener.SyncListener as StatisticsApi

/**
 * 加密配置提供器
 */
class EncryptedSettingsProvider(
    dataProviders: List<SyncDataProvider>,
    statisticsApi: StatisticsApi,
) : SettingsSyncManager(dataProviders, statisticsApi) {
    // 加密同步数据库名称
    private val encryptSyncKey = "settings_sync_encrypt"
    // 数据同步类型字段名称
    private val sourceTypeKey2 = "setting_encrypt_sync_source_type"
    // 待恢复标记
    private var pendingReset = false

    /**
     * Only the first provider listing the key as encrypted decides, through needMerge; if no
     * provider lists it, the answer is false.
     */
    private fun hasEncryptKey(key: String): Boolean {
        return getProviders().firstOrNull { provider ->
            key in provider.getSyncEncryptKeys()
        }?.needMerge(key) ?: false
    }

    /**
     * Tries every provider that lists the key and takes the first non-null merge result; if none
     * gives one, the local value is kept.
     */
    private fun mergeEncryptValue(key: String, cloudValue: String, localValue: String): String {
        return getProviders()
            .firstNotNullOfOrNull { provider ->
                if (key in provider.getSyncEncryptKeys()) {
                    provider.mergeSyncValue(key, cloudValue, localValue)
                } else {
                    null
                }
            } ?: localValue
    }

    private fun md5Hash(value: String): String {
        return Md5Utils.md5(value)
    }

    override fun isReady(): Boolean {
        // One-shot flag: it is cleared here, so only the first isReady after a merged write
        // reports not ready.
        if (pendingReset) {
            pendingReset = false
            return false
        }
        return super.isReady()
    }

    override fun getSettingOrDefault(key: String, value: String): String {
        // An empty value maps to an empty string, not to the hash of an empty string; anything
        // else is compared as its MD5 digest.
        return if (TextUtils.isEmpty(value)) "" else md5Hash(value)
    }

    override fun putSetting(key: String, cloudValue: String): Boolean {
        if (!hasEncryptKey(key)) {
            return super.putSetting(key, cloudValue)
        }
        val localValue = getSetting(key)
        // Merging is only considered while the status is DEFAULT and some provider holds a local
        // value.
        if (localValue == null || getStatus() != SettingSource.DEFAULT) {
            return super.putSetting(key, cloudValue)
        }
        val dbValue = queryDbValue(key)
        if (dbValue.isNullOrEmpty()) {
            return super.putSetting(key, cloudValue)
        }
        // 云端值和本地值都与记录不一致时才合并
        if (getSettingOrDefault(key, cloudValue) == dbValue ||
            getSettingOrDefault(key, localValue) == dbValue) {
            return super.putSetting(key, cloudValue)
        }
        val mergeValue = mergeEncryptValue(key, cloudValue, localValue)
        // A merge that just returns the cloud value counts as a plain write and does not set
        // pendingReset.
        if (mergeValue == cloudValue) {
            return super.putSetting(key, cloudValue)
        }
        // 写入合并后的值，下一次 isReady 返回 false
        pendingReset = true
        return super.putSetting(key, mergeValue)
    }

    override fun getSettingsKey(): String {
        return encryptSyncKey
    }

    override fun getSourceTypeKey(): String {
        return sourceTypeKey2
    }

    override fun collectSyncKeys(): List<String> {
        // Only encrypted keys are synced here; plain keys belong to the base class.
        return getProviders().flatMapTo(ArrayList()) { it.getSyncEncryptKeys() }
    }
}
