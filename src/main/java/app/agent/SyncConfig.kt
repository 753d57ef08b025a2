/*
 * Holds the app credentials, host, region list and transfer limits that SyncManager.initSDK copies
 * into the SDK's CloudConfig builder. Only some fields have setters. The rest keep their defaults,
 * such as 2 parallel files, 4 parallel slices, 100 waiting files and 3 expiry days. Because
 * initSDK does its work only once per process, changes made after the first initialisation never
 * reach the SDK.
 */
package app.agent

import com.heytap.aldator.libcommon.config.CloudRepeatFileConfig

class SyncConfig {
    private var appKeyValue: String? = null
    private var appPkgIdValue: String? = null
    private var appId: String? = null
    private var appSecretKey: String? = null
    private var isEnableHttp: Boolean = false
    private var host: String? = null
    private var cloudSupportRegionList: ArrayList<String>? = null
    private var enableSync: Boolean = true
    private var fileExpiredDay: Int = 3
    /**
     * When true, initSDK picks the TEST1 environment instead of RELEASE.
     */
    private var isTest: Boolean = false
    private var minAvailableLocalSpace: Long = 2147483648L
    private var parallelFileCount: Int = 2
    private var parallelSliceCount: Int = 4
    /**
     * Starts from the shared default instance held in the companion object.
     */
    private var repeatFileInOneDayConfig: CloudRepeatFileConfig? = DEFAULT_REPEAT_FILE_CONFIG

    fun getAppId(): String? = appId

    fun setAppId(appId: String?) {
        this.appId = appId
    }

    fun getAppKey(): String? = appKeyValue

    fun setAppKey(appKey: String?) {
        appKeyValue = appKey
    }

    fun getAppPkgId(): String? = appPkgIdValue

    fun setAppPkgId(appPkgId: String?) {
        appPkgIdValue = appPkgId
    }

    fun getAppSecretKey(): String? = appSecretKey

    fun setAppSecretKey(appSecretKey: String?) {
        this.appSecretKey = appSecretKey
    }

    fun isEnableHttp(): Boolean = isEnableHttp

    fun setEnableHttp(enableHttp: Boolean) {
        isEnableHttp = enableHttp
    }

    fun getHost(): String? = host

    fun setHost(host: String?) {
        this.host = host
    }

    fun getCloudSupportRegionList(): ArrayList<String>? = cloudSupportRegionList

    fun setCloudSupportRegionList(list: ArrayList<String>?) {
        cloudSupportRegionList = list
    }

    fun setEnableSync(enableSync: Boolean) {
        this.enableSync = enableSync
    }

    fun getFileExpiredDay(): Int = fileExpiredDay

    fun isTest(): Boolean = isTest

    fun setTest(test: Boolean) {
        isTest = test
    }

    fun getMinAvailableLocalSpace(): Long = minAvailableLocalSpace

    fun getParallelFileCount(): Int = parallelFileCount

    fun getParallelSliceCount(): Int = parallelSliceCount

    fun getMaxWaitFileCount(): Int = maxWaitFileCount

    fun getRepeatFileInOneDayConfig(): CloudRepeatFileConfig? = repeatFileInOneDayConfig

    private var maxWaitFileCount: Int = 100

    companion object {
        private val DEFAULT_REPEAT_FILE_CONFIG: CloudRepeatFileConfig = CloudRepeatFileConfig(10, 30)
    }
}
