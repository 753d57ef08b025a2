/*
 * Caches one IdentityStore per app id in a concurrent map, creating it under a lock on first
 * request and saving the new id to common storage through LogManager.execute. Config requests go
 * to the cached store, and app ids come from storage or else the map keys.
 */
package app.track

import app.device.util.LogManager
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import java.util.concurrent.ConcurrentHashMap
import factory.StorageFactory
import track.IdentityStore

/**
 * Keeps one [IdentityStore] per app id; a newly seen app id is also stored as [AppIds].
 * */
object AppConfigCache {

    private val cache = ConcurrentHashMap<Long, IdentityStore>()

    @Synchronized
    private fun getOrCreate(appId: Long): IdentityStore {
        if (cache[appId] == null) {
            val entry = IdentityStore(appId)
            cache.putIfAbsent(appId, entry)
            LogManager.execute {
                StorageFactory.commonStorage().saveAppIds(AppIds(appId = appId))
            }
        }
        return cache[appId]!!
    }

    fun getEntry(appId: Long): IdentityStore {
        // The lock-free read serves hits; only a miss enters the synchronized path, which checks
        // again so racing callers share one store.
        return cache[appId] ?: getOrCreate(appId)
    }

    fun loadConfig(appId: Long, callback: (AppConfig) -> Unit) {
        getEntry(appId).requestAppConfig { config -> callback(config) }
    }

    fun getAppIds(): Array<Long> {
        return StorageFactory.commonStorage().getAllAppIds() ?: cache.keys.toTypedArray()
    }
}
