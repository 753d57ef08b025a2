package cloudsync

import account.AccountConfig
import app.agent.SyncConfig

abstract class BaseSyncConfig {
    var autoSyncEnabled = false

    var syncEnabled = true

    var tenant = ""
    var accessToken = ""
    var refreshToken = ""
    var mode = ""
    var source = ""
    var deviceId: String? = null
    var appVersion: String? = null
    var packageName: String? = null
    var channel: String? = null
    var sdkVersion: String? = null
    var zoneList: ArrayList<String>? = null
    var autoSync = false

    abstract fun shouldSync(): Boolean

    fun buildSyncRequest(): AccountConfig {
        // Tenant, tokens and autoSyncEnabled are passed when the request is built. isLoginEnabled
        // instead calls shouldSync() on every read, so it follows later changes.
        return object : AccountConfig(tenant, accessToken, refreshToken, autoSyncEnabled) {
            override val isLoginEnabled: Boolean
                get() = this@BaseSyncConfig.shouldSync()
        }
    }

    /**
     * Field values are read once, here. Later changes need a new call.
     */
    fun buildSyncConfig(): SyncConfig {
        val config = SyncConfig()
        config.appId = deviceId
        config.appKey = appVersion
        config.appPkgId = packageName
        config.appSecretKey = channel
        config.host = sdkVersion
        config.cloudSupportRegionList = zoneList
        config.isEnableHttp = autoSync
        config.isEnableSync = syncEnabled
        config.test = autoSyncEnabled
        return config
    }
}
