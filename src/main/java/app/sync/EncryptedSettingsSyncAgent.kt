/*
 * Configures the base SettingsSyncAgent with the encrypted database, zone and table names and an
 * EncryptedSettingsProvider. Its debug text leaves out setting values.
 */
package app.sync

import android.content.Context
import app.settings.SettingsSyncAgent
import app.settings.SettingData
import listener.SyncListener as StatisticsApi

/**
 * 加密配置的云同步代理器
 */
class EncryptedSettingsSyncAgent(
    context: Context,
    dataProviders: List<SyncDataProvider>,
    statisticsApi: StatisticsApi,
) : SettingsSyncAgent(
    context,
    "settings_sync_encrypt",
    "zone_settings_encrypt",
    "settings_encrypt",
    EncryptedSettingsProvider(dataProviders, statisticsApi),
) {

    /**
     * Prints only id, key and sysVersion, so setting values do not reach logs.
     */
    override fun toDebugString(data: SettingData): String {
        return "SettingData(id=${data.id},key=${data.key}, sysVersion=${data.sysVersion})"
    }
}
