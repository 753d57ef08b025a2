/*
 * Builds the DNS client from options. It converts the log level and logger, registers shared
 * services, then combines stores, region and SDK config into a DnsResolverImpl that it attaches to
 * the client. Some services go through the static MibeRen.registerService and others through
 * setService on the new instance. Order matters: the ClientIdProvider must be registered before it
 * is looked up for the client id, and the resolver is built before it is optionally started and
 * registered.
 */
package httpdns

import android.content.Context
import com.heytap.httpdns.env.HttpDnsConfig
import dnsapi.ClientIdProvider
import dnsapi.DnsResolver
import dnsapi.HeaderProvider
import dnsapi.HostParser
import dnsapi.HttpDnsService
import dnsapi.HttpExecutor
import dnsapi.ProviderInstaller
import miberen.MibeRen
import dnsinit.SdkInitializer
import dnslog.Logger2
import dnsoptions.HttpDnsOptions
import dnsregion.RegionConfig
import dnsresolver.DnsRecordStore
import dnsresolver.DnsResolverImpl
import dnsservice.ConfigStore
import dnsservice.DnsRequestService
import dnsservice.NetworkService
import dnssettings.HttpDnsSettings
import dnsutil.FeatureFlags
import dnsutil.IdNormalizer
import java.util.Locale

internal object HttpDnsFactory {
    /**
     * Returns null when options is null. Otherwise it builds and wires a MibeRen.
     */
    fun createClient(context: Context, options: HttpDnsOptions?): MibeRen? {
        var client: MibeRen? = null
        if (options != null) {
            val logLevel = toLogLevel(options.logLevel)
            val logger = Logger2(logLevel).apply {
                // A listener is set only when options supply a logger; otherwise the Logger2 has
                // none.
                options.logger?.let { setLogListener(toLogger(it)) }
            }
            client = MibeRen(context, logger).also { mibeRen ->
                MibeRen.registerService(
                    HostParser::class.java,
                    IpHostParser()
                )
                // Without an httpHandler, this method registers no HttpExecutor.
                options.httpHandler?.let { handler ->
                    MibeRen.registerService(
                        HttpExecutor::class.java,
                        toHttpClient(handler)
                    )
                }
                MibeRen.registerService(
                    ClientIdProvider::class.java,
                    NetworkService(context, logger)
                )
                mibeRen.setService(
                    HttpDnsService::class.java,
                    DnsRequestService(
                        context,
                        logger,
                        options.heyTapId,
                        options.allUseGlsbKey
                    )
                )
                // A suffix of "eu" gives record suffix "_eu" and config suffix "eu"; a null or
                // blank suffix gives "" for both.
                val recordIdSuffix = options.suffix?.takeIf { it.isNotBlank() }
                    ?.let { "_$it" }.orEmpty()
                val configKeySuffix = options.suffix?.takeIf { it.isNotBlank() }.orEmpty()
                val configStore = ConfigStore(context, logger, configKeySuffix)
                val configSp = context.getSharedPreferences(
                    configStore.sPname,
                    Context.MODE_PRIVATE
                )
                val recordStore = DnsRecordStore.create(
                    context,
                    logger,
                    configStore.recordKey,
                    recordIdSuffix
                )
                // The region is upper-cased with the default locale here, but HttpDnsConfig below
                // receives it unchanged.
                val config = RegionConfig(
                    toApiEnv(options.apiEnv),
                    options.region.uppercase(Locale.getDefault())
                )
                // Reads back the provider registered above. clientId() is called only when the
                // lookup is non-null; otherwise IdNormalizer receives null.
                val clientIdProvider = MibeRen.getService(
                    ClientIdProvider::class.java
                )
                val cId = clientIdProvider?.clientId()
                val clientId = IdNormalizer.normalize(cId)
                val sdkConfig = HttpDnsConfig(
                    true,
                    options.region,
                    clientId,
                    true,
                    options.debugMode
                )
                val settings = HttpDnsSettings(false, "")
                val dnsResolver = DnsResolverImpl(
                    mibeRen, config, sdkConfig, settings,
                    recordStore, configSp, null, null
                )

                SdkInitializer.init(context, logger)
                // The resolver is always registered below, but start() runs only when the feature
                // flag is on.
                if (FeatureFlags.isEnabled()) {
                    dnsResolver.start()
                }
                mibeRen.setService(
                    DnsResolver::class.java,
                    dnsResolver
                )
                ProviderInstaller.install(
                    mibeRen,
                    HttpDnsVersion.getVersionName()
                )
                // Added as a status listener only after the resolver and providers are in place.
                mibeRen.addStatusListener(GslbHeaderProvider())
            }
        }
        return client
    }

    /**
     * Returns one fixed header carrying the version name, whatever url is passed.
     */
    internal class GslbHeaderProvider : HeaderProvider {
        override fun getHeaders(url: String): Map<String, String> {
            return mapOf(
                Pair(
                    "GSLB-OKHTTP",
                    HttpDnsVersion.getVersionName()
                )
            )
        }
    }
}
