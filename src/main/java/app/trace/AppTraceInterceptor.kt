/*
 * Wraps each OkHttp call in a trace segment. Requests in TraceMode.NONE, or for which startSegment
 * returns null, are passed on without tracing. Otherwise the segment's traceId becomes the call's
 * request id and may be added as headers. After the response, TraceHelper fills in timings and
 * URI, and the operation name, end time and status code are set here. IOException and
 * RuntimeException mark the segment "error" with the exception text and are rethrown. The finally
 * block reports each started segment and catches any failure from reporting, so the call's own
 * result or exception is what reaches the caller.
 */
package app.trace

import java.io.IOException
import log.Logger
import model.OperationTag
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import segment.SegmentReporter
import segment.TraceIdGenerator
import segment.TraceMode
import segment.TraceSegment
import time.TimeHelper
import traceutil.TraceRules

class AppTraceInterceptor(
    private val logger: Logger?,
    private val segmentReporter: SegmentReporter?
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()

        // The builder is a copy, so headers added below go only to the forwarded request; the
        // original request is still used for the tag lookup.
        val builder = request.newBuilder()
        if (TraceRules.traceModeOf(request) == TraceMode.NONE) {
            val response = chain.proceed(builder.build())
            return response
        }

        var ts: TraceSegment? = null

        val key = TraceIdGenerator.buildKey(
            request.url.toString(),
            request.method,
            request.header("Host")
        )

        // The key is built from URL, method and Host header. The ratio is null when there is no
        // reporter, and a null segment means this call is not sampled.
        ts = TraceIdGenerator.startSegment(key, segmentReporter?.ratio())
        if (ts != null) {
            chain.call().request().setRequestId(ts.traceId())
            logger?.debug(TAG, "appTrace  traceId =  " + ts.traceId())
        } else {
            val response = chain.proceed(builder.build())
            return response
        }

        try {
            if (TraceRules.isHeaderEnabled(request)) {
                // A missing traceId or level is sent as an empty header value rather than omitted.
                builder.addHeader("traceId", ts.traceId() ?: "")
                builder.addHeader("level", ts.level() ?: "")
            }

            val response = chain.proceed(builder.build())

            // Runs after proceed so the call's connection timings are available to read.
            TraceHelper.fillTraceSegment(ts, chain.call())

            val tag = request.tag(OperationTag::class.java)
            ts.setOperation(if (tag is OperationTag) tag.operationName() else "")
            ts.setEndTimestamp(TimeHelper.now())
            ts.setStatusCode(response.code.toString())
            return response
        } catch (e: IOException) {
            ts.setEndTimestamp(TimeHelper.now())
            ts.setStatusCode("error")
            ts.setErrorMessage(e.toString())
            throw e
        } catch (e: RuntimeException) {
            ts.setEndTimestamp(TimeHelper.now())
            ts.setStatusCode("error")
            ts.setErrorMessage(e.toString())
            throw e
        } finally {
            // Runs after success and after a rethrow alike, so a started segment is reported once
            // on either path.
            logger?.debug(TAG, "upload com.example.trace-> $ts")
            try {
                segmentReporter?.report(ts)
            } catch (e: Throwable) {
                logger?.debug(TAG, "upload error ", e)
            }
        }
    }

    companion object {
        private const val TAG = "AppTrace"
    }
}
