/*
 * Turns a HeyConfig into a MibeRen tied to an OkHttpClient.Builder. install registers global and
 * per-instance services, leaves exactly one app-trace interceptor on the builder, and queues two
 * tasks on an executor. StartupRunnable initialises the SDK and starts the DNS resolver.
 * PostConfigTask builds the cloud-config controller and subscribes the IPv6, trace, retry, GSLB
 * and detection consumers to it. The controller learns config versions through a response-header
 * listener and advertises its own through a header provider, so services registered by the queued
 * tasks may not yet exist when install returns.
 */
package com.heytap.okhttp.extension

import android.content.Context
import android.content.SharedPreferences
import api.ErrorHandler
import api.RouteProvider
import api.TrackContext2
import com.heytap.common.LogLevel
import com.heytap.common.iinterface.ClientIdProvider
import com.heytap.common.iinterface.DnsResolver
import com.heytap.common.iinterface.GlobalSettings
import com.heytap.common.iinterface.HeaderProvider
import com.heytap.common.iinterface.HttpDnsService
import com.heytap.common.iinterface.HttpExecutor
import com.heytap.common.iinterface.ResponseHeaderListener
import com.heytap.common.iinterface.UnexpectedCallback
import com.heytap.common.iinterface.UnexpectedCallbackInstaller
import com.heytap.common.iinterface.UserAgentInstaller
import com.heytap.httpdns.env.ApiEnv
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.http.detector.DetectListener
import com.heytap.nearx.http.detector.NetworkDetectorManager
import common.FeatureFlags
import common.IdNormalizer
import detect.GlobalSettingsProvider
import detect.NetDetector
import miberen.MibeRen
import engine.DefaultEngine
import engine.NetEnv
import env.ApiEnvUtil
import env.RegionConfig
import app.gslb.GslbEntityProvider
import app.gslb.ProductGslbRegistry
import cloudconfig.http.OkHttpEngine
import impl.DnsRecordStore
import impl.DnsResolverImpl
import info.AppInfo
import ipservice.ConfigService
import dornetec.IpSwitcher
import ipv6.Ipv6Config
import log.Logger2
import okhttp3.OkHttpClient
import request.FeatureToggle
import request.HttpRequest
import request.HttpResponse
import request.RequestHandler
import retry.cache.RetryConfigSource
import retry.cache.RetryPolicy
import retry.cache.RetryPolicyCache
import service.ConfigStore
import service.DnsRequestService
import service.NetworkService
import startup.SdkInitializer
import stat.StatCollector
import stat.StatConfig
import stat.StatInterceptor
import app.trace.AppTraceInterceptor
import app.trace.TraceConfig
import traceconfig.AppTraceConfig
import traceconfig.AppTraceHolder
import tracer.AppTracerFactory
import app.track.adapter.TrackSwitches
import java.io.IOException
import java.util.concurrent.ExecutorService

/**
 * Wires the extension services into a MibeRen and an OkHttpClient.Builder; heavier cloud-config
 * setup runs later on an executor.
 */
object ExtensionInstaller {

    /**
     * Returns null for a blank cloudProductId, so no controller or version hooks exist in that
     * case. Otherwise it builds the controller against the app Context and attaches both version
     * hooks to the MibeRen before returning it.
     */
    private fun createCloudConfig(mibeRen: MibeRen, config: HeyConfig): CloudConfigCtrl? {
        val ipv6Conf = config.iPv6Config
        val appTraceConfig = config.appTraceConfig
        val statConfig = config.statConfig
        val apiEnv = config.apiEnv
        val appId = config.cloudProductId
        val region = config.cloudRegion
        val logLevel = config.logLevel
        val channelId = config.channelId
        val buildNum = config.builderNum
        val context = mibeRen.getContext()
        if (appId.isNotBlank()) {
            val builder = newCloudBuilder(appId, region, apiEnv, channelId, buildNum, logLevel, mibeRen, statConfig)
            // ServiceRouteProvider resolves each listed class to a route, and a class listed here
            // without a matching branch there resolves to an empty name.
            builder.setServiceRoutes(
                ServiceRouteProvider(ipv6Conf, appTraceConfig),
                ConfigService::class.java,
                TraceConfig::class.java,
                RetryConfigSource::class.java,
                GslbEntityProvider::class.java,
            )
            val cloudConfig = builder.build(context)
            mibeRen.addEventListener(ConfigVersionHeaderHandler(cloudConfig, mibeRen, appId))
            mibeRen.addStatusListener(ConfigVersionHeaders(cloudConfig))
            return cloudConfig
        }
        return null
    }

    private fun newCloudBuilder(
        appId: String,
        region: String,
        apiEnv: ApiEnv,
        channelId: String,
        buildNum: String,
        logLevel: LogLevel,
        mibeRen: MibeRen,
        statConfig: StatConfig,
    ): CloudConfigCtrl.Builder {
        // The executor is taken from the global registry, so install must have registered
        // OkHttpEngine first; PostConfigTask is queued only after that registration.
        val engineRef = MibeRen.getGlobalService(HttpExecutor::class.java) as HttpExecutor
        // Test API environments map to NetEnv.TEST and every other environment to RELEASE, while
        // statistics and errors are routed back through the same StatConfig and MibeRen.
        return CloudConfigCtrl.Builder()
            .setProductId(appId)
            .setEngine(DefaultEngine())
            .setEnv(if (ApiEnvUtil.isTest(apiEnv)) NetEnv.TEST else NetEnv.RELEASE)
            .setLogLevel(logLevel)
            .setAppInfo(AppInfo(channelId, buildNum, region))
            .setStatistics(EventReporter(statConfig), statConfig.getCategoryId())
            .setExceptionHandler(ErrorLogger(mibeRen))
            .setRequestHandler(RequestHandlerAdapter(engineRef))
            .setFeatureToggle(EnabledChecker())
    }

    /**
     * Returns null without touching the builder when config is null, and requireNotNull throws
     * IllegalArgumentException when config.context is null. The HttpDnsService, user agent,
     * resolver and optional StatInterceptor are registered before returning, while cloud-config
     * wiring happens later on the executor.
     */
    fun install(builder: OkHttpClient.Builder, config: HeyConfig?): MibeRen? {
        if (config == null) {
            return null
        }
        requireNotNull(config.context) { "ensure you have set correct application Context !!" }

        val logLevel = config.logLevel
        val logger = Logger2(logLevel)
        config.logHook?.let { logger.setLogHook(it) }
        val mibeRen = MibeRen(config.context, logger)

        logger.log("Nimbus init", "config is $config")
        // These go to the MibeRen-wide registry, unlike the per-instance registerService calls
        // below.
        MibeRen.registerGlobalService(GlobalSettings::class.java, GlobalSettingsProvider())
        MibeRen.registerGlobalService(HttpExecutor::class.java, OkHttpEngine(null))
        MibeRen.registerGlobalService(
            ClientIdProvider::class.java,
            NetworkService(config.context, logger),
        )

        // The heyTapId is normalized before the service sees it, and this same instance is later
        // handed to StatInterceptor.
        val requestService = DnsRequestService(
            config.context,
            logger,
            IdNormalizer.normalize(config.heyTapId),
            config.allUseGlsbKey,
        )
        mibeRen.registerService(HttpDnsService::class.java, requestService)
        // An empty appId leaves the prefix empty; appId "abc" gives "_abc".
        val tpPreName = if (config.appId.isEmpty()) config.appId else "_${config.appId}"
        val configStore = ConfigStore(config.context, logger, config.appId)
        // Mode 0 is Context.MODE_PRIVATE, and these preferences are shared by StatInterceptor and
        // the DNS resolver.
        val preferences = config.context.getSharedPreferences(configStore.getPrefsName(), 0)
        val recordStore =
            DnsRecordStore.create(config.context, mibeRen.getLogger(), configStore.getDbFileName(), tpPreName)

        if (config.statConfig.isEnabled()) {
            mibeRen.registerService(
                StatInterceptor::class.java,
                StatInterceptor(mibeRen, config.statConfig, preferences, requestService),
            )
        }

        // Falls back to the shared MibeRen executor when no thread pool is supplied.
        val executor: ExecutorService = config.threadPool ?: MibeRen.getExecutor()
        // The switcher is created whatever the IPv6 setting, since PostConfigTask takes it either
        // way, but only the enabled case registers it now.
        val ipSwitcher = IpSwitcher.factory.create()
        if (config.iPv6Config.isEnabled()) {
            ipSwitcher.register(mibeRen)
        }

        val traceTracker: AppTraceHolder?
        if (config.appTraceConfig.isEnabled()) {
            // PostConfigTask calls AppTracerFactory.create again with the same product ID to
            // attach a tracer to cloud config.
            val tracker = AppTracerFactory.create(config.cloudProductId, logger)
            traceTracker = AppTraceHolder(tracker)

            // Removing any existing AppTraceInterceptor means repeated install calls on one
            // builder still leave a single one, bound to the new holder.
            val interceptorIterator = builder.interceptors().iterator()
            while (interceptorIterator.hasNext()) {
                // Cast to the actual AppTraceInterceptor class for checking.
                val interceptor = interceptorIterator.next() as? AppTraceInterceptor
                if (interceptor != null) {
                    // Remove the existing interceptor if found.
                    interceptorIterator.remove()
                }
            }
            builder.addInterceptor(AppTraceInterceptor(logger, traceTracker))
        } else {
            traceTracker = null
        }

        val httpDnsConfig = config.httpDnsConfig
        // The resolver is registered right away but only started inside StartupRunnable, and only
        // if FeatureFlags are on when that task runs.
        if (httpDnsConfig.enableHttpDns || config.extDnsConf.isEnabled()) {
            val regionConfig = RegionConfig(config.apiEnv, httpDnsConfig.regionUpper)
            val dnsResolverImpl = DnsResolverImpl(mibeRen, regionConfig, httpDnsConfig, config.extDnsConf, recordStore, preferences, traceTracker, executor)
            executor.execute(StartupRunnable(dnsResolverImpl, config, mibeRen, recordStore, preferences, traceTracker, executor, logger))
            mibeRen.registerService(DnsResolver::class.java, dnsResolverImpl)
        }
        // Whether this runs after StartupRunnable depends on the executor; a pool with several
        // threads may run both at once.
        executor.execute(PostConfigTask(config, mibeRen, ipSwitcher, logger))

        val unexpectedCallback: UnexpectedCallback? = config.unexpectedCallback
        var userAgent = config.defUserAgent
        // A null or empty defUserAgent falls back to the fixed okhttp agent, so exactly one agent
        // is always installed.
        if (!userAgent.isNullOrEmpty()) {
            UserAgentInstaller.install(mibeRen, userAgent)
        } else {
            userAgent = "okhttp/4.9.3.6"
            UserAgentInstaller.install(mibeRen, userAgent)
        }
        unexpectedCallback?.let { callback -> UnexpectedCallbackInstaller.install(mibeRen, callback) }

        // Tracking starts only when both the global feature flag and the track switch are on.
        if (FeatureFlags.flags.isEnabled() && TrackSwitches.isTrackEnabled()) {
            TrackSwitches.initTrack()
        }

        return mibeRen
    }

    private class StartupRunnable(
        private val resolver: DnsResolverImpl,
        private val config: HeyConfig,
        private val mibeRen: MibeRen,
        private val recordStore: DnsRecordStore,
        private val preferences: SharedPreferences,
        private val holder: AppTraceHolder?,
        private val service: ExecutorService,
        private val logger: Logger2,
    ) : Runnable {
        /**
         * SDK initialisation happens unconditionally, while the resolver start is gated by the
         * flag state at run time, not at install time.
         */
        override fun run() {
            SdkInitializer.initialize(config.context, logger)
            if (FeatureFlags.flags.isEnabled()) {
                resolver.start()
            }
        }
    }

    private class PostConfigTask(
        private val config: HeyConfig,
        private val mibeRen: MibeRen,
        private val ipSwitcher: IpSwitcher,
        private val logger: Logger2,
    ) : Runnable {
        /**
         * Every consumer here depends on createCloudConfig, which skips building only for a blank
         * cloudProductId. IPv6 and trace attach only when a controller exists, and any detection
         * failure is swallowed so the later steps still run.
         */
        override fun run() {
            val cloudConfig = createCloudConfig(mibeRen, config)
            if (config.iPv6Config.isEnabled() && cloudConfig != null) {
                ipSwitcher.configure(cloudConfig, mibeRen, config.cloudProductId)
            }
            if (config.appTraceConfig.isEnabled() && cloudConfig != null) {
                val tracer = AppTracerFactory.create(config.cloudProductId, logger)
                tracer.attach(cloudConfig)
            }
            if (config.enableNetDetect) {
                // with detection
                try {
                    val detector = NetDetector.create(config.context, config.cloudProductId, cloudConfig!!)
                    mibeRen.registerService(NetworkDetectorManager::class.java, detector)
                    config.detectListener?.also {
                        mibeRen.registerService(DetectListener::class.java, it)
                    }
                } catch (t: Throwable) {
                    // just gracefully ignore
                }
            }
            // These checks use the same ID that gated createCloudConfig, so the retry and GSLB
            // branches run only where a controller was built.
            val msgType = config.cloudProductId
            if (msgType.isNotBlank()) {
                // with retry cache & gslb cache
                val cache = RetryPolicyCache.forProductId(msgType)
                // The cache is registered before it subscribes, so lookups can find it while its
                // first config is still pending.
                mibeRen.registerService(RetryPolicy::class.java, cache)
                cache.subscribe(cloudConfig!!)
            }
            if (msgType.isNotBlank()) {
                val gslbPolicy = ProductGslbRegistry.forProduct(msgType)
                gslbPolicy.startSubscription(cloudConfig!!, mibeRen)
            }
            // Collector reporting is independent of statConfig.isEnabled and always uses
            // StatInterceptor's key.
            if (config.enableCollector) {
                StatCollector.report(config.context, StatInterceptor.STAT_KEY)
            }
        }
    }

    class ConfigVersionHeaderHandler(
        private val ctrl: CloudConfigCtrl,
        private val mibeRen: MibeRen,
        private val productId: String,
    ): ResponseHeaderListener {
        /**
         * The header is read as "key:version". For example, "abc:7" with productId "abc" passes
         * normalizeVersion(7) to the controller. A value without a colon, or with another key, is
         * ignored, and a non-numeric version reaches normalizeVersion as null.
         */
        override fun onResponse(url: String, headerGet: (String) -> String?) {
            val header = headerGet("TAP-APP-CONF-VER")
            if (header != null) {
                val split = header.split(":")
                if (split.size >= 2) {
                    val key = split.first()
                    val value = split[1].toIntOrNull()
                    val version: Int = IdNormalizer.normalizeVersion(value)
                    if (key == productId) {
                        ctrl.notifyConfigVersion(version)
                    }
                }
            }
        }
    }

    class ConfigVersionHeaders(
        private val ctrl: CloudConfigCtrl,
    ) : HeaderProvider {
        /**
         * The map is rebuilt on each call and carries the controller's current version as
         * "first:second" under the header name ConfigVersionHeaderHandler reads.
         */
        override fun getHeaders(url: String): Map<String, String> {
            val ver = ctrl.getConfigVersion()
            return mapOf(
                "TAP-APP-CONF-VER" to IdNormalizer.normalize(
                    "${ver.first}:${ver.second}"
                ),
                "GSLB-OKHTTP" to "okhttp/4.9.3.6",
            )
        }
    }

    class ServiceRouteProvider(
        private val iPv6Config: Ipv6Config,
        private val appTraceConfig: AppTraceConfig,
    ) : RouteProvider {
        /**
         * Matching uses exact Class equality, and the number is always -1. A class with no branch
         * gets an empty name.
         */
        override fun resolve(service: Class<*>): Pair<String, Int> {
            if (service == ConfigService::class.java) return Pair(iPv6Config.getHost(), -1)
            if (service == TraceConfig::class.java) return Pair(appTraceConfig.getTraceCategory(), -1)
            if (service == RetryConfigSource::class.java) return Pair(RETRY_URL_KEY, -1)
            if (service == GslbEntityProvider::class.java) return Pair(GSLB_KEY, -1)
            return Pair("", -1)
        }
    }

    /**
     * These names are what ServiceRouteProvider returns for the GSLB and retry config classes.
     */
    private val GSLB_KEY = "GSLB"
    private val RETRY_URL_KEY = "RetryUrl"
    private val HTTPDNS_KEY = "Httpdns"

    class EventReporter(
        private val statConfig: StatConfig,
    ) : TrackContext2 {
        /**
         * The track config is queried on every report rather than cached, and events are dropped
         * while it is null.
         */
        override fun report(context: Context, i: Int, categoryId: String, trackId: String, data: Map<String, String>) {
            val track = statConfig.getTrackConfig()
            if (track != null) {
                track.track(context, i, categoryId, trackId, data)
            }
        }
    }

    class ErrorLogger(
        private val mibeRen: MibeRen,
    ) : ErrorHandler {
        override fun onError(msg: String, t: Throwable) {
            // Errors are dropped unless an UnexpectedCallback service is registered on this
            // MibeRen.
            val cb = mibeRen.getService(UnexpectedCallback::class.java)
            cb?.onUnexpected(msg, t)
        }
    }

    class EnabledChecker : FeatureToggle {
        /**
         * This is evaluated per call, so the controller sees the current FeatureFlags state.
         */
        override fun isEnabled(): Boolean = FeatureFlags.flags.isEnabled()
    }

    class RequestHandlerAdapter(
        private val executor: HttpExecutor,
    ) : RequestHandler {
        /**
         * Requests go straight to the global HttpExecutor picked in newCloudBuilder, and
         * IOExceptions propagate unchanged.
         */
        @Throws(IOException::class)
        override fun handle(request: HttpRequest): HttpResponse {
            return executor.execute(request)
        }
    }
}
