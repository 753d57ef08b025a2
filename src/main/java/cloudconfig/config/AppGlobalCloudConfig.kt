/*
 * Holds the app-wide cloud settings: the app config, the business and technical domains, and the
 * event rule and blacklist maps keyed by event type and id. Setters replace the state. The app
 * config is first clamped into fixed TrackConfig ranges, and event lists are turned into lookup
 * maps. Getters return the current values directly. Empty event lists leave the previous maps in
 * place.
 */
package cloudconfig.config

import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import app.device.util.LogManager
import track2.TrackConfig
import t6.GlobalDomain

internal class AppGlobalCloudConfig {

    companion object {
        private const val TAG = "AppGlobalCloudConfig"
    }

    private var appConfig: AppConfigEntity = AppConfigEntity()
    private var bizDomain = ""
    private var techDomain = ""
    private var globalDomains: List<GlobalDomain> = emptyList()
    private var eventRules: Map<String, EventRuleEntity> = emptyMap()
    private var eventBlacks: Map<String, EventBlackEntity> = emptyMap()

    /**
     * Mutates the given entity in place and returns the same instance. Each field is capped at its
     * upper bound before it is raised to its lower bound. So if a lower bound ever exceeded its
     * upper bound, the lower bound would win.
     */
    private fun clampConfig(it: AppConfigEntity): AppConfigEntity {
        if (it.uploadIntervalCount > TrackConfig.pageSize) {
            it.uploadIntervalCount = TrackConfig.pageSize
        }

        if (it.uploadIntervalCount < TrackConfig.retryCount) {
            it.uploadIntervalCount = TrackConfig.retryCount
        }

        if (it.uploadIntervalTime > TrackConfig.readTimeout) {
            it.uploadIntervalTime = TrackConfig.readTimeout
        }

        if (it.uploadIntervalTime < TrackConfig.writeTimeout) {
            it.uploadIntervalTime = TrackConfig.writeTimeout
        }

        if (it.hashTimeFrom > TrackConfig.cacheExpiry) {
            it.hashTimeFrom = TrackConfig.cacheExpiry
        }

        if (it.hashTimeFrom < TrackConfig.collectInterval) {
            it.hashTimeFrom = TrackConfig.collectInterval
        }

        if (it.hashTimeUntil > TrackConfig.cacheExpiry) {
            it.hashTimeUntil = TrackConfig.cacheExpiry
        }

        if (it.hashTimeUntil < TrackConfig.collectInterval) {
            it.hashTimeUntil = TrackConfig.collectInterval
        }

        if (it.hashUploadIntervalCount > TrackConfig.maxRetry) {
            it.hashUploadIntervalCount = TrackConfig.maxRetry
        }

        if (it.hashUploadIntervalCount < TrackConfig.maxCache) {
            it.hashUploadIntervalCount = TrackConfig.maxCache
        }
        return it
    }

    fun getAppConfig(): AppConfigEntity = appConfig

    fun getBizDomain(): String = bizDomain

    fun getEventBlacks(): Map<String, EventBlackEntity> = eventBlacks

    fun getEventRules(): Map<String, EventRuleEntity> = eventRules

    fun getTechDomain(): String = techDomain

    fun setAppConfig(value: AppConfigEntity) {
        appConfig = clampConfig(value)
    }

    fun setEventBlacks(blackEventList: List<EventBlackEntity>) {
        // An empty list returns early, so this never clears blacklist entries that were set
        // earlier.
        if (blackEventList.isEmpty()) {
            return
        }
        val blacks = LinkedHashMap<String, EventBlackEntity>()
        blackEventList.forEach {
            // The key is eventType and eventId joined by an underscore, so type 1 and id "launch"
            // give "1_launch". A later entry with the same key replaces the earlier one but keeps
            // the earlier one's position in the map.
            blacks["${it.eventType}_${it.eventId}"] = it
        }
        eventBlacks = blacks
    }

    fun setEventRules(eventRuleList: List<EventRuleEntity>) {
        if (eventRuleList.isEmpty()) {
            return
        }
        val rules = LinkedHashMap<String, EventRuleEntity>()
        eventRuleList.forEach {
            rules["${it.eventType}_${it.eventId}"] = it
        }
        eventRules = rules
    }

    /**
     * Tags are matched case-sensitively. When several entries share a tag, the last one wins. A
     * tag missing from the list leaves its previous domain unchanged.
     */
    fun setGlobalDomains(value: List<GlobalDomain>) {
        value.forEach { globalDomain ->
            when (globalDomain.tag) {
                "TECH" -> techDomain = globalDomain.domain
                "BIZ" -> bizDomain = globalDomain.domain
                else -> LogManager.getLogger().warn(TAG,
                    "globalDomain tag not in [BIZ,TECH]")
            }
        }
        globalDomains = value
    }

}
