/*
 * Reports how each HTTP exchange went to the DNS resolver service, keyed by host, port and IP, so
 * that it can track connection results. intercept sends the request down the chain. A finished
 * response is judged by its status code in checkResponseCode. A ConnectException, a
 * SocketTimeoutException, or a RouteException caused by either is recorded as a failure and then
 * rethrown. Nothing is recorded unless config supplies both an enabled HttpDnsService and a
 * DnsResolver.
 */
package com.heytap.okhttp.extension

import miberen.MibeRen
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RouteException
import service.DnsResolver
import service.HttpDnsService
import tools.normalize
import java.net.ConnectException
import java.net.SocketTimeoutException

/**
 * 判断请求响应是否成功，然后反馈给 DNS
 */
internal class FailureMarkingInterceptor(private val config: MibeRen?) : Interceptor {

    private fun checkResponseCode(request: Request, response: Response) {
        val code = response.code()
        // Only 399 and 501 to 504 count as failures; every other code is reported as success, so a
        // 500 is recorded with success=true and reason "rsp code 500".
        if (code == 399 || code == 501 || code == 502 || code == 503 || code == 504) {
            markConnectionStatus(request, "rsp code $code", false)
        } else {
            markConnectionStatus(request, "rsp code $code", true)
        }
    }

    private fun markConnectionStatus(
        request: Request,
        failureReason: String,
        success: Boolean
    ) {
        val httpDnsService = config?.getService(HttpDnsService::class.java)
        // The IP passed on comes from the request's model.DeviceInfo tag; a missing tag passes
        // null into normalize.
        val tag = request.tag(model.DeviceInfo::class.java)
        val dnsCounter = config?.getService(DnsResolver::class.java)
        if (httpDnsService?.isEnabled() == true && dnsCounter != null) {
            dnsCounter.recordConnectionResult(
                request.url().host(),
                request.url().port(),
                tag?.ipOverride().normalize(),
                success,
                failureReason
            )
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return try {
            chain.proceed(request).also {
                checkResponseCode(request, it)
            }
        } catch (e: ConnectException) {
            markConnectionStatus(request, e.toString().normalize(), false)
            // The exception is rethrown after it is recorded, so callers still see the original
            // failure.
            throw e
        } catch (e: SocketTimeoutException) {
            config?.getLogger()?.error(
                "SpecialConnectionStub",
                "will mark failed when SocketTimeoutException"
            )
            markConnectionStatus(request, e.toString().normalize(), false)
            throw e
        } catch (e: RouteException) {
            e.cause?.run {
                if (this is ConnectException || this is SocketTimeoutException) {
                    // The reason text comes from the RouteException itself, not its cause; other
                    // causes are rethrown without being recorded.
                    markConnectionStatus(request, e.toString().normalize(), false)
                }
            }
            throw e
        }
    }
}
