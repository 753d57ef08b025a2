/*
 * Holds stateless retry and follow-up helpers in a companion object; all retry state lives in
 * request tags, headers and RetryStub. buildRetryRequest turns a 389 or 399 response into a
 * follow-up request. shouldRetry decides whether a connect-type IOException may be retried and
 * bumps the count. When the tag reports code 399, selectRetryRoutes points routes at the IP from
 * the TAP-RETRY-IP header that buildRetryRequest sets. The remaining functions evict pooled
 * connections after failures or 5xx responses, and resolve redirect and retry flags from the
 * request tag before falling back to the OkHttpClient settings.
 */
package com.heytap.okhttp.extension

import miberen.MibeRen
import model.TriState
import okhttp3.Address
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.internal.connection.RealConnection
import okhttp3.internal.connection.RouteException
import okhttp3.internal.connection.RouteSelector
import retry.cache.RetryPolicy
import service.DnsResolver
import tools.DeviceInfo
import tools.orZero
import util.RetryStub
import util.tagOf
import java.io.IOException
import java.io.InterruptedIOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException
import kotlin.math.max
import kotlin.random.Random

internal class RetryHandler {
    companion object {
        /**
         * 399 触发重试
         * 389 触发重试
         */
        fun buildRetryRequest(
            config: MibeRen?,
            connection: RealConnection?,
            route: Route?,
            userResponse: Response
        ): Request? {
            val logger2 = config?.getLogger()
            val request = userResponse.request()
            val dnsResolver = config?.getService(DnsResolver::class.java)
            // 389 clears the host's DNS entry and resends the same request, 399 builds a new
            // request carrying retry headers, and any other code returns null, meaning no
            // follow-up.
            when (userResponse.code()) {
                389 -> {
                    dnsResolver?.clearHost(request.url().host())
                    val tags = request.tag(model.DeviceInfo::class.java)
                    val retryCounter = tags?.retryCounter()

                    // The tag's retryCounter limits 389 to one retry: the first pass sets count to
                    // 1 and returns the request, and a second 389 sees count 1 and returns null.
                    // Without a tag retryCounter is null, so the request is returned each time.
                    return if (retryCounter != null && retryCounter.count.orZero() > 0) {
                        logger2?.debug("RetryStub", "389 retry just only once")
                        null
                    } else {
                        retryCounter?.count = 1
                        // noNewExchanges keeps the current connection from carrying the resent
                        // request, so a fresh connection is used.
                        connection?.noNewExchanges()
                        logger2?.warn("RetryStub", "${userResponse.code()} code clear the connection")
                        request
                    }
                }

                399 -> {
                    // parseRetryIp picks one valid IP from the server's comma list; the route's
                    // current IP is sent as Last-Ip only when such an IP exists.
                    val tapRetryIpHeader = parseRetryIp(userResponse.header("TAP-RETRY-IP"))
                    val requestBuilder = request.newBuilder()
                    if (!tapRetryIpHeader.isNullOrEmpty()) {
                        route?.socketAddress()?.address?.hostAddress?.let {
                            requestBuilder.header("Last-Ip", it)
                        }
                        requestBuilder.header("TAP-RETRY-IP", tapRetryIpHeader)
                    }
                    // MAX-RETRY is set on every 399 follow-up, even when no usable retry IP was
                    // found.
                    requestBuilder.header("MAX-RETRY", "TRUE")
                    connection?.noNewExchanges()
                    logger2?.warn("RetryStub", "${userResponse.code()} code clear the connection")
                    return requestBuilder.build()
                }

                else -> return null
            }
        }

        private fun parseRetryIp(headerValue: String?): String? {
            if (headerValue.isNullOrEmpty()) return null
            // Entries must pass DeviceInfo.isValid and be non-blank after trim, but the chosen
            // entry is returned as split, without trimming.
            val ips = headerValue.split(",")
                .filter { DeviceInfo.isValid(it) && it.trim().isNotEmpty() }
            // A list with no usable entry gives null, so buildRetryRequest adds neither
            // TAP-RETRY-IP nor Last-Ip.
            return ips.takeIf { it.isNotEmpty() }?.let { it[Random.nextInt(it.size)] }
        }

        fun shouldRetry(
            config: MibeRen?,
            connection: RealConnection?,
            chain: Interceptor.Chain,
            exception: IOException
        ): Boolean {
            // 检查是否为连接失败或 UnknownHost 异常
            val isConnectException = exception.message?.run { contains("connect") } ?: false
                    || exception is java.net.UnknownHostException

            // Only exceptions whose message contains the lowercase word "connect", or an
            // UnknownHostException, go on; a timeout whose message lacks that word returns false
            // at once.
            if (!isConnectException) return false

            val logger = config?.getLogger()
            val request = chain.request()
            val currentRetry = RetryStub.getRetryCount(request)

            // 获取最大重试次数
            val dnsResolver = config?.getService(DnsResolver::class.java)
            val maxRetriesFromDns = dnsResolver?.getMaxRetries(request.url().host())

            val retryPolicy = config?.getService(RetryPolicy::class.java)
            val maxRetriesFromPolicy = retryPolicy?.getRetryCount(request.url().host())

            // 取两者中的最大值
            val maxRetries = when {
                // The limit is the larger of the DNS and policy values, else whichever one exists,
                // else 0, which blocks any retry. Example: DNS 2 and policy 3 give 3, so a request
                // already retried 3 times returns false.
                maxRetriesFromDns != null && maxRetriesFromPolicy != null ->
                    max(maxRetriesFromDns, maxRetriesFromPolicy)
                maxRetriesFromDns != null -> maxRetriesFromDns
                maxRetriesFromPolicy != null -> maxRetriesFromPolicy
                else -> 0
            }

            if (currentRetry >= maxRetries) {
                return false
            }

            // 重试前准备
            val nextRetry = currentRetry + 1
            // The count is raised before true is returned, so with a limit of 3 the calls at
            // counts 0, 1 and 2 allow a retry and the fourth does not.
            RetryStub.setRetryCount(request, nextRetry)
            logger?.warn(
                "RetryStub Custom",
                "enterRetry start ,number $nextRetry of retry times , url is ${request.url()}"
            )
            RetryStub.prepareRetry(request)

            // 断开连接
            connection?.noNewExchanges()

            return true
        }

        fun selectRetryRoutes(
            request: Request,
            routeSelection: RouteSelector.Selection?,
            lastRoute: Route?
        ): RouteSelector.Selection? {
            val tapCode = request.tag(model.DeviceInfo::class.java)?.tapCode()
            // Rerouting applies only when the request's tag reports tapCode 399; otherwise null is
            // returned.
            if (tapCode != 399) return null

            val retryIp = request.header("TAP-RETRY-IP")
            val retry399 = request.tag(model.DeviceInfo::class.java)?.retry399()
            // A second pass with the same tag throws InterruptedIOException, capping rerouting at
            // once per tag; with no tag retry399 is null and there is no cap.
            if (retry399 != null && retry399.count > 0) {
                throw java.io.InterruptedIOException("399 cant't retry more than once")
            }
            retry399?.count = 1
            val ips = retryIp?.split(",")
            // Only the first comma-separated entry is used here; split on a non-null string always
            // yields at least one element, so first() cannot fail.
            val first = ips?.first()
            if (first != null && DeviceInfo.isValid(first)) {
                // Each route in the selection is rewritten to the retry IP; without a selection
                // only lastRoute is rewritten, and if both are null nothing is returned.
                val allRoutes = routeSelection?.all?.map { route ->
                    resolveRoute(route, first)
                } ?: lastRoute?.let { listOf(resolveRoute(it, first)) }
                if (!allRoutes.isNullOrEmpty()) {
                    return RouteSelector.Selection(allRoutes)
                }
            }
            return null
        }

        private fun resolveRoute(route: Route, ip: String): Route {
            var socketAddress = route.socketAddress()
            val address = route.address()
            val host = address.url().host()
            val proxy = route.proxy()
            // Only direct routes get the new IP; a proxied route keeps its socket address, which
            // points at the proxy.
            if (proxy.type() == Proxy.Type.DIRECT) {
                val inetAddress = when {
                    // For IPv6 the original host name is kept via getByAddress; for IPv4 getByName
                    // parses the literal without a DNS lookup.
                    DeviceInfo.isIpv6(ip) -> InetAddress.getByAddress(host, DeviceInfo.toIpv6Bytes(ip))
                    DeviceInfo.isIpv4(ip) -> InetAddress.getByName(ip)
                    else -> null
                }
                socketAddress = InetSocketAddress(inetAddress, route.socketAddress().port)
            }
            return Route(address, proxy, socketAddress)
        }
        /**
         * 驱逐失效连接
         */
        fun evictOnFailure(
            exception: Exception,
            okHttpClient: OkHttpClient,
            address: Address?
        ) {
            // Any IOException or RouteException with a known address calls evict on the pool;
            // other exceptions or a null address do nothing.
            if ((exception is RouteException || exception is IOException) && address != null) {
                okHttpClient.connectionPool().evict(address)
            }
        }

        /**
         * 驱逐 5xx 错误的连接
         */
        fun evictOnServerError(
            response: Response?,
            okHttpClient: OkHttpClient,
            address: Address?
        ) {
            // A status of 500 or above, such as 503, calls evict; 399 and 389 do not.
            if (response != null && response.code() >= 500 && address != null) {
                okHttpClient.connectionPool().evict(address)
            }
        }

        /**
         * 判断是否应该跟随重定向（Tag 优先，否则回退到 client 默认值）
         */
        fun shouldFollowRedirects(request: Request, client: OkHttpClient): Boolean {
            val mode = request.tag(model.DeviceInfo::class.java)?.redirectMode()
            // A tag value of TRUE or FALSE wins; NONE or a missing tag falls back to the client
            // setting. The two functions below follow the same rule.
            return if (mode != null && mode != TriState.NONE) {
                mode == TriState.TRUE
            } else {
                client.followRedirects()
            }
        }

        /**
         * 判断是否应该跟随 SSL 重定向（Tag 优先，否则回退到 client 默认值）
         */
        fun shouldFollowSslRedirects(request: Request, client: OkHttpClient): Boolean {
            val mode = request.tag(model.DeviceInfo::class.java)?.sslRedirectMode()
            return if (mode != null && mode != TriState.NONE) {
                mode == TriState.TRUE
            } else {
                client.followSslRedirects()
            }
        }

        /**
         * 判断连接失败时是否应该重试（Tag 优先，否则回退到 client 默认值）
         */
        fun shouldRetryOnConnectionFailure(request: Request, client: OkHttpClient): Boolean {
            // This one reads its mode through tagOf rather than the model.DeviceInfo tag.
            val featureTags = request.tagOf()
            val mode = featureTags?.retryOnFailureMode()
            return if (mode != null && mode != TriState.NONE) {
                mode == TriState.TRUE
            } else {
                client.retryOnConnectionFailure()
            }
        }
    }
}
