package client

import app.network.HttpsNetworkAdapter
import app.network.NetworkAdapter
import app.network.OkHttpNetwork
import http.Request
import track.net.TrackResponse

/**
 * Sends the track SDK's requests through its network adapters: OkHttp (OkHttpNetwork, which also
 * carries the cloud-config versions) when the app has it, else HttpsURLConnection
 * (HttpsNetworkAdapter).
 */
object HttpClient {

    private val hasOkHttp: Boolean by lazy {
        runCatching { Class.forName("okhttp3.OkHttpClient") }.isSuccess
    }

    fun newCall(appId: Long, request: Request): Call = Call(appId, request)

    class Call internal constructor(private val appId: Long, private val request: Request) {
        fun execute(): TrackResponse {
            val now = System.currentTimeMillis()
            val adapter: NetworkAdapter = if (hasOkHttp) OkHttpNetwork(now, request) else HttpsNetworkAdapter(now, request)
            return adapter.execute() ?: TrackResponse(-1, "no response", emptyMap(), ByteArray(0), 0, request.extras)
        }
    }
}
