/*
 * Binds the base SettingsSyncAgent to the plain settings database, zone and table names, backed by
 * a SettingsSyncManager over the given providers.
 */
package app.sync

import android.content.Context
import app.settings.SettingsSyncAgent as BaseSettingsSyncAgent
import listener.SyncListener as StatisticsApi

/**
 * 配置的云同步代理器
 */
class SettingsSyncAgent(
    context: Context,
    dataProviders: List<SyncDataProvider>,
    statisticsApi: StatisticsApi,
) : BaseSettingsSyncAgent(
    context,
    "settings_sync",
    "zone_settings",
    "settings",
    SettingsSyncManager(dataProviders, statisticsApi)
) {

    companion object
}
