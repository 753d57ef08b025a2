/*
 * Adapts the app's networking and logging types to the DNS library's interfaces. It provides two
 * enum mappings, an HttpExecutor that sends each request through an HttpHandler, and a LogListener
 * that forwards to a Logger2. HttpDnsFactory calls these while wiring the client, so each
 * conversion happens once at setup.
 */
package httpdns

import com.heytap.common.LogLevel
import com.heytap.httpdns.env.ApiEnv
import dnsapi.HttpExecutor
import app.net.HttpHandler
import app.net.HttpRequestInfo
import app.net.LogLevel2
import dnsbridge.Logger2
import app.net.ReleaseChannel
import dnstransport.HttpRequest
import dnstransport.HttpResponse

/**
 * The when has no else branch, so adding a ReleaseChannel value fails compilation until it is
 * mapped here.
 */
fun toApiEnv(apiEnv: ReleaseChannel): ApiEnv {
    return when (apiEnv) {
        ReleaseChannel.RELEASE -> ApiEnv.RELEASE
        ReleaseChannel.TEST -> ApiEnv.TEST
        ReleaseChannel.DEV -> ApiEnv.DEV
    }
}

fun toHttpClient(client: HttpHandler): HttpExecutor {
    return object : HttpExecutor {
        override fun execute(request: HttpRequest): HttpResponse {
            // Each call wraps the library request in an HttpRequestInfo, passes it to the handler
            // synchronously, and converts the handler's response back into the library's
            // HttpResponse.
            val response = client.handle(HttpRequestInfo(request))
            return response.toHttpResponse()
        }
    }
}

fun toLogger(logger: Logger2): dnslog.Logger2.LogListener {
    return object : dnslog.Logger2.LogListener {

        /**
         * Each level forwards tag, format and throwable to the Logger2 method of the same name and
         * returns that method's Boolean result.
         */
        override fun error(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean {
            return logger.error(tag, format, throwable)
        }

        override fun verbose(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean {
            return logger.verbose(tag, format, throwable)
        }

        override fun debug(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean {
            return logger.debug(tag, format, throwable)
        }

        override fun info(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean {
            return logger.info(tag, format, throwable)
        }

        override fun warn(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean {
            return logger.warn(tag, format, throwable)
        }
    }
}

fun toLogLevel(logLevel: LogLevel2): LogLevel {
    return when (logLevel) {
        LogLevel2.LEVEL_VERBOSE -> LogLevel.LEVEL_VERBOSE
        LogLevel2.LEVEL_DEBUG -> LogLevel.LEVEL_DEBUG
        LogLevel2.LEVEL_INFO -> LogLevel.LEVEL_INFO
        LogLevel2.LEVEL_WARNING -> LogLevel.LEVEL_WARNING
        LogLevel2.LEVEL_ERROR -> LogLevel.LEVEL_ERROR
        LogLevel2.LEVEL_NONE -> LogLevel.LEVEL_NONE
    }
}
