/*
 * Holds mutable sync settings and turns them into an AccountConfig and a SyncConfig. Subclasses
 * decide through shouldSync whether login is enabled. Each builder reads the fields at call time,
 * so fields must be set first.
 */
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

    /**
     * The anonymous subclass calls shouldSync every time isLoginEnabled is asked, not once when
     * the config is built.
     */
    fun buildSyncRequest(): AccountConfig {
        return object : AccountConfig(tenant, accessToken, refreshToken, autoSyncEnabled) {
            override fun isLoginEnabled(): Boolean = this@BaseSyncConfig.shouldSync()
        }
    }

    /**
     * autoSyncEnabled feeds both the AccountConfig argument above and setTest here.
     */
    fun buildSyncConfig(): SyncConfig {
        val config = SyncConfig()
        config.setAppId(deviceId)
        config.setAppKey(appVersion)
        config.setAppPkgId(packageName)
        config.setAppSecretKey(channel)
        config.setHost(sdkVersion)
        config.setCloudSupportRegionList(zoneList)
        config.setEnableHttp(autoSync)
        config.setEnableSync(syncEnabled)
        config.setTest(autoSyncEnabled)
        return config
    }
}
