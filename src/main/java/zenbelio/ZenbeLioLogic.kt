/*
 * Saves and looks up a per-host string, keyed by host plus the configured aug value. An in-memory
 * DnUnitCache sits in front of a DnsRecordStore. directSave writes one entity to the cache and
 * then to the store. getZenbeLioSet passes the cache a loader that reads from the store and keeps
 * only records whose aug and adg match the current config and device. The cache is one
 * process-wide instance from getOrCreate, built on the first access to zenbeLioCache. The logger
 * is also resolved lazily.
 */
package zenbelio

import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.env.HttpDnsConfig
import device.DeviceResource
import report.ReportUtils
import common.DnUnitCache
import common.Logger2
import store.DnsRecordStore
import java.util.concurrent.ExecutorService

class ZenbeLioLogic(
    val dnsConfig: HttpDnsConfig,
    val deviceResource: DeviceResource,
    val databaseHelper: DnsRecordStore,
    private val resolver: ReportUtils?
) {

    private val lazyDeviceLogger = lazy { deviceResource.logger }

    /**
     * Deferring this means deviceResource.executor() is not called until the cache is first
     * needed.
     */
    private val lazyZenbeLioCache = lazy { getOrCreate(deviceResource.executor()) }

    private val logger: Logger2
        get() = lazyDeviceLogger.value

    val zenbeLioCache: DnUnitCache<DomainUnitEntity>
        get() = lazyZenbeLioCache.value

    companion object {

        private const val TAG = "ZenbeLioLogic"

        private const val DEFAULT_UNIT = "-1"

        val specialNullSet: String = "special-null-set"

        /**
         * Volatile lets the unlocked first check in getOrCreate see an instance that another
         * thread has fully assigned.
         */
        @Volatile
        private var instance: DnUnitCache<DomainUnitEntity>? = null

        /**
         * Double-checked locking gives one cache per process, shared by every ZenbeLioLogic; only
         * the first caller's executor is used.
         */
        fun getOrCreate(executor: ExecutorService): DnUnitCache<DomainUnitEntity> {
            if (instance == null) {
                synchronized(ZenbeLioLogic::class.java) {
                    if (instance == null) {
                        instance = DnUnitCache.create(executor)
                    }
                }
            }
            return instance!!
        }
    }


    /**
     * Returns false and writes nothing when host or zenbeLioSet is empty. The cache is updated
     * before the store, and expiredTime, type and sync are only logged.
     */
    fun directSave(host: String, zenbeLioSet: String, expiredTime: Long, type: String, sync: Boolean): Boolean {
        if (host.isEmpty() || zenbeLioSet.isEmpty()) {
            return false
        }
        logger.debug(TAG, "directSave. host:$host, zenbeLioSet:$zenbeLioSet, expiredTime:$expiredTime,type:$type , sync:$sync")
        val entity = DomainUnitEntity(zenbeLioSet, 0, host)
        // The key is taken from the current aug, so a later aug change makes lookups miss this
        // entry.
        val buildKey = buildKey(host)
        // Stamping aug and adg here makes the saved record pass the two filters in
        // getZenbeLioSet's loader.
        val aug = dnsConfig.aug()
        entity.aug = aug
        entity.adg = deviceResource.deviceInfo().adg()

        // 更新缓存
        zenbeLioCache.writer().put(buildKey, listOf(entity))

        databaseHelper.save(entity)
        return true
    }

    /**
     * 只获取数据。不进行插入等写操作。
     */
    fun getZenbeLioSet(host: String): String? {
        val buildKey = buildKey(host)
        val entity: DomainUnitEntity? = zenbeLioCache.query(
            {
                var currentHost: String? = host
                val aug = dnsConfig.aug()

                // Drops stored records written under another aug or another device adg, so only
                // entries for the current configuration reach the cache.
                databaseHelper.findByHost(currentHost).filter { item: DomainUnitEntity ->
                    item.aug == aug
                }.filter { item: DomainUnitEntity ->
                    item.adg == deviceResource.deviceInfo().adg()
                }
            })
            .forKey(buildKey).get().firstOrNull()
        // Yields null when the cache yields no entity for the key.
        return entity?.zenbeLioSet
    }

    fun buildKey(host: String): String {
        val aug = dnsConfig.aug()
        // For host "a.com" with aug "u1" the key is "a.com#u1"; a blank aug such as "  " gives
        // "a.com#-1".
        return host + "#" + (if (aug.isBlank()) DEFAULT_UNIT else aug)
    }
}
