/*
 * Keeps an OkHttpClient's connection pool in step with host changes: it registers itself on
 * construction and evicts pooled connections for evicted hosts and for hosts whose IPs update.
 */
package com.heytap.okhttp.extension

import com.heytap.common.iinterface.HostChangeListener
import impl.HostListenerRegistry
import okhttp3.OkHttpClient

class HostEvictListener(
    private val client: OkHttpClient
) : HostChangeListener {

    init {
        HostListenerRegistry.register(this)
    }

    override fun onEvict(hosts: List<String>) {
        hosts.forEach { host ->
            client.connectionPool.evictByHost(host)
        }
    }

    override fun onUpdate(host: String, ips: List<String>) {
        client.connectionPool.evictByHost(host)
    }
}
