/*
 * Validates GSLB entities pushed by cloud config, merges those sharing a key by joining their
 * values with ";", and writes each result into the gslb store of the DnsResolverImpl held by the
 * MibeRen center. startSubscription connects this pipeline to GslbEntityProvider updates at most
 * once per instance. Each update runs filterValid, then mergeByProduct, then the store writes.
 */
package app.gslb

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.okhttp.extension.gslbconfig.GslbEntity
import miberen.MibeRen
import dnsapi.DnsResolver
import dnsimpl.DnsResolverImpl
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Subscribes to the [GslbEntityProvider] config and writes its entities into the DNS center.
 */
class GslbConfigSubscriber {
    /**
     * Read without the lock as a fast path, then rechecked inside it.
     */
    @Volatile
    private var initialized = false

    // Keeps only entities whose values are ";"-separated groups of ","-separated numbers.
    fun filterValid(list: List<GslbEntity>): List<GslbEntity> {
        return list.filter {
            try {
                // Any part that is not a Long throws and drops the whole entity, e.g. "1,2;3"
                // passes but "1;" fails on its empty second part.
                it.getValue().split(";").forEach { csv ->
                    csv.split(",").forEach { value -> value.toLong() }
                }
                true
            } catch (ex: Exception) {
                ex.printStackTrace()
                false
            }
        }
    }

    fun reportToCenter(list: List<GslbEntity>, heyCenter: MibeRen) {
        val ipMap = mergeByProduct(filterValid(list))
        for (gslbEntity in ipMap) {
            // When the center returns no resolver, the entity is skipped.
            val resolver = heyCenter.getService(DnsResolver::class.java) as DnsResolverImpl?
            resolver?.getGslbStore()?.put(gslbEntity.getKey(), gslbEntity.getValue())
        }
    }

    /**
     * Merged values are written into the first entity seen for each key, so the caller's entity
     * objects change. For example, ("a","1"), ("a","2"), ("b","3") yields ("a","1;2"), ("b","3").
     */
    fun mergeByProduct(list: List<GslbEntity>): List<GslbEntity> {
        val ipMap = CopyOnWriteArrayList<GslbEntity>()
        for (gslbEntity in list) {
            if (ipMap.size == 0) {
                ipMap.add(gslbEntity)
                continue
            }
            var merged = false
            for (ipAddress in ipMap) {
                if (gslbEntity.getKey() == ipAddress.getKey()) {
                    ipAddress.setValue(ipAddress.getValue() + ";" + gslbEntity.getValue())
                    merged = true
                    break
                }
            }
            if (!merged) {
                ipMap.add(gslbEntity)
            }
        }
        return ipMap
    }

    fun startSubscription(
        cloudConfigCtrl: CloudConfigCtrl,
        heyCenter: MibeRen,
    ) {
        if (initialized) {
            return
        }
        synchronized(this) {
            if (initialized) {
                return
            }
            // The flag is set before subscribing, so later calls return early even if the
            // subscription below throws.
            initialized = true
        }
        cloudConfigCtrl.create(GslbEntityProvider::class.java).observeEntities().subscribe {
            reportToCenter(it, heyCenter)
        }
    }
}
