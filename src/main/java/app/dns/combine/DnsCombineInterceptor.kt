/*
 * Decides whether a DNS request is answered here from a unit-based or all-net resolver, or passed
 * down the chain for local resolution. Requests are first checked for the force-local header and
 * then against the whitelist filter; either match sends the request on unchanged. Otherwise the
 * domain-unit header together with enableDomainUnit selects dnsCombineLogic.resolveDomain. Failing
 * that, allNetHttpDnsEnable selects DnsUnitHelper.queryAllNet, and if neither applies the result
 * is an empty list. A non-empty IP list ends the chain with a built response, while a null or
 * empty one falls through to chain.proceed.
 */
package app.dns.combine

import dnsunit.DnsUnitHelper
import dnsunit.DomainUnitFilter
import header.DnsHeaders
import intercept.Interceptor
import log.Logger
import model.DnsRequest
import model.DnsResponse
import okhttp3.httpdns.IpInfo

class DnsCombineInterceptor(
    private val dnsCombineLogic: DnsCombineLogic,
    private val logger: Logger?,
    private val enableDomainUnit: Boolean,
    private val allNetHttpDnsEnable: Boolean,
    domainUnitFilter: DomainUnitFilter?
) :
    Interceptor {
    /**
     * Holds the constructor's filter; when it is null, isInWhiteList falls back to DnsUnitHelper's
     * own whitelist check.
     */
    private var dnsCache: DomainUnitFilter? = domainUnitFilter
    override fun intercept(chain: Interceptor.Chain): DnsResponse {
        val request = chain.request()

        // A whitelist match here sends the domain to local DNS, and the header test comes first so
        // a forced request never reaches the filter.
        if (request.getBooleanHeader(DnsHeaders.FORCE_LOCAL, false) || isInWhiteList(
                request,
                dnsCache,
                dnsCombineLogic
            )
        ) {
            logger?.info(TAG, "domain force local dns")
            return chain.proceed(request)
        }

        val inWhiteList = request.getBooleanHeader(DnsHeaders.DOMAIN_UNIT, false)

        var dnsList: Collection<IpInfo>? = null
        if (enableDomainUnit && inWhiteList) {
            logger?.info(TAG, "enter domain unit and ipList")
            val result = dnsCombineLogic.resolveDomain(request.url())
            val domainException = result.first
            dnsList = result.second
            // Only a non-null first element is written to the IP_LIST header, so a clean
            // resolution leaves the request's headers untouched.
            if (domainException != null) {
                request.setHeader(DnsHeaders.IP_LIST, domainException)
            }
        } else if (allNetHttpDnsEnable) {
            logger?.info(TAG, "dns unit ignore,for not in white list enter all net dns")
            dnsList = DnsUnitHelper.queryAllNet(
                request.url().host(),
                request.ipType(),
                !request.isDirect
            )
        } else {
            logger?.info(
                TAG,
                ("dns unit ignore,for not in white list and allNetHttpDnsEnable=" + allNetHttpDnsEnable
                        + " inWhite=" + inWhiteList)
            )
            dnsList = emptyList()
        }
        // Every empty outcome, including the branch where both paths are disabled, defers to the
        // next interceptor instead of returning an empty answer.
        if (dnsList == null || dnsList.isEmpty()) {
            return chain.proceed(request)
        } else {
            return DnsResponse.Builder(chain.request()).ips(dnsList.toList())
                .code(100)
                .build()
        }
    }

    /**
     * Both branches pass the same four values (appId, host, port, IP type), so swapping the filter
     * changes only who decides, not what is checked.
     */
    fun isInWhiteList(
        source: DnsRequest,
        filter: DomainUnitFilter?,
        dnsCombineLogic: DnsCombineLogic
    ): Boolean {
        if (filter != null) {
            return filter.check(
                dnsCombineLogic.config().appId(),
                source.url().host(),
                source.url().port(),
                source.ipType()
            )
        }
        return DnsUnitHelper.isInWhiteList(
            dnsCombineLogic.config().appId(),
            source.url().host(),
            source.url().port(),
            source.ipType()
        )
    }

    companion object {
        private const val TAG = "DnsCombineInterceptor"
    }
}
