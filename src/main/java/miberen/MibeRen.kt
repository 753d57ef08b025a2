package miberen

import android.content.Context
import callevents.EventDispatcher
import callevents.HeaderProvider
import callevents.TrackLogger
import core.Dispatcher
import core.Logger2
import core.ServiceLocator
import dnsrequest.Request
import hostinfo.HostInfo
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import okhttp3.httpdns.IpInfo
import pipeline.BridgeInterceptor
import pipeline.Interceptor2
import pipeline.LocalDnsInterceptor
import pipeline.RealChain
import utils.IdNormalizer

/**
 * Entry point of the IP routing SDK. Owns:
 *  - an internal service registry,
 *  - a process-scoped registry shared across components,
 *  - the event [Dispatcher] and its interceptor pipeline,
 *  - the user-provided interceptors and listeners.
 */
class MibeRen(
    val context: Context,
    val logger: Logger2,
) {
    /**
     * Companion state is process-wide: every MibeRen shares one registry and one thread pool.
     */
    companion object {
        /** Single shared registry backing every [MibeRen] instance in the process. */
        private val clientRegistryHolder = lazy { ServiceLocator() }

        /**
         * Publish [clazz] → [o] in the process-wide registry.
         */
        fun <T> registerService(clazz: Class<T>, o: T) {
            getClientRegistry().register(clazz, o)
        }

        /**
         * Look up a globally published service.
         */
        fun <T> getService(clazz: Class<T>): T? {
            return getClientRegistry().get(clazz)
        }

        private fun getClientRegistry(): ServiceLocator {
            return clientRegistryHolder.value
        }

        /**
         * Lazily created shared thread pool.
         */
        fun getExecutor(): ThreadPoolExecutor {
            return executorHolder.value
        }

        /**
         * Core 2, max 10, with an unbounded queue: a ThreadPoolExecutor adds threads past core
         * only when the queue rejects a task, so this pool stays at 2 threads and extra tasks
         * wait.
         */
        private val executorHolder = lazy {
            ThreadPoolExecutor(
                2, 10, 0L,
                TimeUnit.MILLISECONDS,
                LinkedBlockingQueue<Runnable>(),
            )
        }
    }

    /**
     * Each center gets its own registry, created on first service access.
     */
    private val localRegistryHolder = lazy { ServiceLocator() }

    /**
     * A center-scoped registry. Services published here will only resolve
     * against the same center instance.
     */
    private val localRegistry get() = localRegistryHolder.value

    /**
     * Custom interceptors installed by integrators.
     */
    private val customInterceptors: ArrayList<Interceptor2> = ArrayList()

    /**
     * Status listeners, in deterministic registration order.
     */
    val statusListeners: MutableSet<HeaderProvider> = LinkedHashSet()

    /**
     * Event listeners, in deterministic registration order.
     */
    val eventListeners: MutableSet<TrackLogger> = LinkedHashSet()

    private val dispatcher = Dispatcher(logger)

    /**
     * The unqualified call resolves to the member registerService, so the dispatcher lands in this
     * center's local registry, not the shared one. This relies on localRegistryHolder and
     * dispatcher being declared above this block.
     */
    init {
        registerService(EventDispatcher::class.java, dispatcher)
    }

    fun getDispatcher(): EventDispatcher = dispatcher

    /**
     * Register a custom [Interceptor2]. Insertion order is preserved.
     */
    fun addInterceptor(interceptor: Interceptor2) {
        // Duplicates are found by equals, so adding the same interceptor twice keeps one entry at
        // its first position.
        if (!customInterceptors.contains(interceptor)) {
            customInterceptors.add(interceptor)
        }
    }

    /**
     * Add a status listener.
     */
    fun addStatusListener(interceptor: HeaderProvider) {
        statusListeners.add(interceptor)
    }

    /**
     * Add an event listener.
     */
    fun addEventListener(interceptor: TrackLogger) {
        eventListeners.add(interceptor)
    }

    /**
     * Look up a per-center service.
     */
    fun <T> getService(clazz: Class<T>): T? = localRegistry.get(clazz)


    /**
     * Register a per-center service.
     */
    fun <T> registerService(clazz: Class<T>, o: T) {
        localRegistry.register(clazz, o)
    }

    /**
     * Register an additional [EventDispatcher]. Used by [dornetec.IpSwitcherCenter]
     * to listen on connection failures.
     */
    fun registerDispatcher(dispatcher: EventDispatcher) {
        // Adds to the existing dispatcher's listeners instead of replacing it.
        this.dispatcher.register(dispatcher)
    }

    /**
     * Resolve [hostName] through the interceptor chain.
     */
    fun lookup(
        hostName: String,
        port: Int?,
        localDns: (String) -> List<IpInfo>,
    ) = resolve(hostName, port, false, null, localDns)

    /**
     * Like [lookup], with the mitigation flag and the carrier passed through.
     */
    fun resolve(
        hostName: String,
        port: Int?,
        disableMitigations: Boolean,
        carrier: String?,
        localDns: (String) -> List<IpInfo>,
    ): List<IpInfo>? {
        // The chain is rebuilt on every call, so interceptors added later take effect on the next
        // lookup. LocalDnsInterceptor is always placed last.
        val interceptors = ArrayList<Interceptor2>()
        interceptors.addAll(this.interceptors)
        interceptors.addAll(dispatcher.interceptors())
        interceptors.add(BridgeInterceptor(logger))
        interceptors.addAll(customInterceptors)
        interceptors.add(LocalDnsInterceptor(localDns, logger))
        val request = Request(
            host = HostInfo(hostName, port),
            carrierId = IdNormalizer.normalize(carrier),
        )
        request.setMitigationsDisabled(disableMitigations)
        // Only the final response's ips are returned; the code and strategy set by interceptors
        // are not passed to the caller.
        return RealChain(interceptors, request, index = 0).proceed(request).ips
    }

    /**
     * Interceptors placed at the head of every lookup chain.
     */
    private val interceptors = arrayListOf<Interceptor2>()

}
