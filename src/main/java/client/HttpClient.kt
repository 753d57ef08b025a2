package client

import app.device.util.LogManager
import cloudconfig.config.CloudCtrlUpdateInterceptor
import http.Request
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import track.net.TrackResponse

/**
 * The track SDK's HTTP client: one OkHttp client for every app id, which also carries the
 * cloud-config versions to the gateway (CloudCtrlUpdateInterceptor). A call that fails to reach
 * the server answers with code -1 and the error as its message.
 */
object HttpClient {

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor(CloudCtrlUpdateInterceptor()).build()
    }

    fun newCall(appId: Long, request: Request): Call = Call(appId, request)

    class Call internal constructor(private val appId: Long, private val request: Request) {
        fun execute(): TrackResponse {
            val call = client.newBuilder()
                .connectTimeout(request.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(request.readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(request.writeTimeout, TimeUnit.MILLISECONDS)
                .build()
                .newCall(request.okRequest)
            return try {
                call.execute().use { response ->
                    val body = response.body?.bytes() ?: ByteArray(0)
                    TrackResponse(
                        response.code, response.message, response.headers.toMap(), body,
                        body.size.toLong(), emptyMap()
                    )
                }
            } catch (e: java.io.IOException) {
                LogManager.getLogger().warn("HttpClient", "appId=[$appId] ${request.okRequest.url} failed", e)
                TrackResponse(-1, e.toString(), emptyMap(), ByteArray(0), 0, emptyMap())
            }
        }
    }
}
