/*
 * Holds the cloud config for one appId in a shared AppGlobalCloudConfig cache and exposes it
 * through read-only properties. init creates four controls, for global domains, app config, event
 * rules and event blacklist, and each one's subscribe callback writes its result into the cache.
 * The getters read from that cache, so they return cache defaults until results arrive.
 * notifyUpdate, checkUpdate and release pass the same call to IoFileDao and then to each control
 * that init created. Before init those control fields are null, and the null-safe calls skip them.
 */
package com.oplus.nearx.track.internal.remoteconfig

import app.device.util.LogManager
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import cloudconfig.config.AppGlobalCloudConfig
import kotlin.random.Random
import remote.control.AppConfigControl
import remote.control.EventBlackListControl
import remote.control.EventRuleControl
import remote.control.GlobalDomainControl

/**
 *
 * @ClassName RemoteConfigManager
 * @Description local cache manager for cloud config
 */
class RemoteConfigManager(private val appId: Long) : ExtensionInstaller {
    private var domainConfig: GlobalDomainControl? = null
    private var appConfig: AppConfigControl? = null
    private var eventRule: EventRuleControl? = null
    private var eventBlack: EventBlackListControl? = null
    /**
     * Subscription callbacks in init write to this cache, and the property getters read from it.
     */
    private val cache = AppGlobalCloudConfig()
    /**
     * Must stay below cache, because Kotlin runs property initializers in declaration order and
     * computeHashTime reads cache. It is first drawn from the cache's initial app config, then
     * drawn again at each app config update.
     */
    private var hashUploadTime: Long = computeHashTime()

    /**
     * Picks a random upload delay within the configured hash time range.
     */
    private fun computeHashTime(): Long {
        val hashTimeFrom = cache.getAppConfig().hashTimeFrom
        val hashTimeUntil = cache.getAppConfig().hashTimeUntil
        return when {
            // The upper bound of nextLong is exclusive. For from=10 and until=20 this gives
            // 10..20. For equal bounds of 5 it gives nextLong(5, 6), which is always 5. For a
            // reversed range with from=30 and until=20, the else branch gives 20..29.
            hashTimeFrom <= hashTimeUntil -> Random.nextLong(hashTimeFrom, hashTimeUntil + 1)
            else -> Random.nextLong(hashTimeUntil, hashTimeFrom)
        }
    }
    /**
     * Until this runs, all four control fields stay null. The getters then read only the cache,
     * and productVersion returns null.
     */
    override fun init(isTestDevice: Boolean) {
        LogManager.logger.log(TAG, "appId=[$appId] init appConfig starting... isTestDevice=[$isTestDevice]")
        domainConfig = GlobalDomainControl(appId, isTestDevice).apply {
            // Each subscribe block stores the delivered result in the shared cache, so later
            // getter calls see it.
            subscribe {
                LogManager.logger.log(TAG,"appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... globalDomain result: $it")
                cache.setGlobalDomains(it)
            }
        }
        appConfig = AppConfigControl(appId, isTestDevice).apply {
            subscribe {
                LogManager.logger.log(TAG,"appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... appConfig result: $it")
                cache.setAppConfig(it)
                // This runs after setAppConfig so the new hash range is used for the new draw.
                hashUploadTime = computeHashTime()
                LogManager.logger.log(TAG,"appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success update hashUploadTime:$hashUploadTime")
                // Only in the release environment is the delivered testDeviceList passed to
                // TestDeviceManager.
                if (!isTestDevice) {
                    LogManager.logger.log(TAG,"appId=[$appId] isTestDevice=[$isTestDevice] environment is release, check current device is in the testDeviceList...")
                    TestDeviceManager.checkTestDevice(appId, it.testDeviceList)
                }
            }
        }
        eventRule = EventRuleControl(appId, isTestDevice).apply {
            subscribe {
                cache.setEventRules(it)
                LogManager.logger.log(TAG,"appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... eventRule result: $it")
            }
        }
        eventBlack = EventBlackListControl(appId, isTestDevice).apply {
            subscribe {
                cache.setEventBlacks(it)
                LogManager.logger.log(TAG,"appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... blackEventRule result: $it")
            }
        }
    }

    /**
     * Returns the stored draw instead of drawing again, so repeated reads give the same value
     * until the next app config update.
     */
    override val hashUploadIntervalTime: Long
        get() {
            return hashUploadTime.also {
                LogManager.logger.log(TAG, "appId=[$appId] getHashUploadIntervalTime: $it")
            }
        }
    /**
     * This and the getters below read the cache on every access, so they reflect the latest app
     * config stored by the subscription.
     */
    override val hashUploadIntervalCount: Int
        get() {
            LogManager.logger.log(TAG, "appId=[$appId] getHashUploadIntervalCount: ${cache.getAppConfig().hashUploadIntervalCount}")
            return cache.getAppConfig().hashUploadIntervalCount
        }
    override val appSecret: String?
        get() {
            return cache.getTechDomain()
        }
    override val appKey: String?
        get() {
            return cache.getBizDomain()
        }
    override val uploadIntervalTime: Long
        get() {
            LogManager.logger.log(TAG, "appId=[$appId] getUploadIntervalTime: ${cache.getAppConfig().uploadIntervalTime}")
            return cache.getAppConfig().uploadIntervalTime
        }
    override val uploadIntervalCount: Int
        get() {
            LogManager.logger.log(TAG, "appId=[$appId] getUploadIntervalCount: ${cache.getAppConfig().uploadIntervalCount}")
            return cache.getAppConfig().uploadIntervalCount
        }
    override val isBalanceSwitch: Boolean
        get() {
            LogManager.logger.log(TAG, "appId=[$appId] getBalanceSwitch: ${cache.getAppConfig().balanceSwitch}")
            return cache.getAppConfig().balanceSwitch
        }
    override val isEnableFlush: Boolean
        get() {
            LogManager.logger.log(TAG, "appId=[$appId] getEnableFlush: ${cache.getAppConfig().enableFlush}")
            return cache.getAppConfig().enableFlush
        }
    override val isDisableNetConnectedFlush: Boolean
        get() {
            LogManager.logger.log(TAG, "appId=[$appId] getDisableNetConnectedFlush: ${cache.getAppConfig().disableNetConnectedFlush}")
            return cache.getAppConfig().disableNetConnectedFlush
        }
    override val balanceHeaderSwitch: Long
        get() {
            LogManager.logger.log(TAG, "appId=[$appId] getBalanceHeaderSwitch: ${cache.getAppConfig().balanceHeadSwitch}")
            return cache.getAppConfig().balanceHeadSwitch
        }

    override val eventRules: Map<String, EventRuleEntity>
        get() {
            return cache.getEventRules()
        }
    override val eventBlackRules: Map<String, EventBlackEntity>
        get() {
            return cache.getEventBlacks()
        }

    /**
     * Only the app config control's status is returned. It is null before init.
     */
    override val productVersion: Pair<String, Int>? get() = appConfig?.getStatusMap()
    /**
     * Entries are added in a fixed order: IoFileDao, domain, app config, event rule, then
     * blacklist. Null entries are skipped, so the list holds zero to five pairs.
     */
    override val productVersions: List<Pair<String, Int>>
        get() {
            LogManager.logger.log(TAG, "appId=[$appId] ===getProductVersion===")
            return mutableListOf<Pair<String, Int>>().apply {
                IoFileDao.getProductVersion()?.let {
                    add(it)
                }
                domainConfig?.getStatusMap()?.let {
                    add(it)
                }
                appConfig?.getStatusMap()?.let {
                    add(it)
                }
                eventRule?.getStatusMap()?.let {
                    add(it)
                }
                eventBlack?.getStatusMap()?.let {
                    add(it)
                }
            }
        }

    /**
     * The same productId and version go, unfiltered, to IoFileDao and to each control that init
     * created.
     */
    override fun notifyUpdate(productId: String, version: Int) {
        LogManager.logger.log(TAG, "appId=[$appId] ===notifyUpdate===")
        IoFileDao.notifyUpdate(productId, version)
        domainConfig?.updateVersion(productId, version)
        appConfig?.updateVersion(productId, version)
        eventRule?.updateVersion(productId, version)
        eventBlack?.updateVersion(productId, version)
    }

    /**
     * IoFileDao always runs its check. Each control is checked only if init has created it.
     */
    override fun checkUpdate() {
        LogManager.logger.log(TAG, "appId=[$appId] ===checkUpdate===")
        IoFileDao.checkUpdate()
        domainConfig?.checkUpdate()
        appConfig?.checkUpdate()
        eventRule?.checkUpdate()
        eventBlack?.checkUpdate()
    }

    /**
     * The control fields are not set back to null, so the getters keep reading the last cached
     * values after release.
     */
    override fun release() {
        LogManager.logger.log(TAG, "appId=[$appId] ===release===")
        IoFileDao.release()
        domainConfig?.stop()
        appConfig?.stop()
        eventRule?.stop()
        eventBlack?.stop()
    }

    companion object {
        private const val TAG = "RemoteConfigManager"
    }
}
