/*
 * OkHttp interceptor that sends the config versions cached for every known app in a request
 * header. When the response carries the same header, it pushes the reported versions to each app's
 * remote config. Only the request headers are rewritten; the response is returned unchanged.
 */
package cloudconfig.config

import track.IdentityStore
import app.device.util.LogManager
import app.track.AppConfigCache
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 *
 * @Description 在请求头当中添加当前缓存的各产品配置版本，并按网关返回的版本通知更新
 */
internal class CloudCtrlUpdateInterceptor : Interceptor {

    companion object {
        private const val TAG = "CloudCtrlUpdateInterceptor"
        private const val HEADER_APP_CONF_VERSION = "TAP-APP-CONF-VER"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val conf = collectAppVersions()

        val builder = chain.request().newBuilder()
        builder.header(HEADER_APP_CONF_VERSION, conf)
        val request = builder.build()

        val response: Response = chain.proceed(request)

        val result = response.header(HEADER_APP_CONF_VERSION)
        result?.let {
            applyGatewayUpdate(result)
        }

        return response
    }

    /**
     * Builds a header value such as "p1:3,p2:7" from productId and version pairs. A product seen
     * under several app ids keeps the last version. With no app ids, the header is an empty
     * string.
     */
    private fun collectAppVersions(): String {
        val kv = mutableMapOf<String, String>()
        AppConfigCache.getAppIds()?.forEach { appId ->
            IdentityStore.getInstance(appId).getRemoteConfig().productVersions.forEach {
                    LogManager.getLogger().debug(
                        TAG,
                        "appId=[$appId] productVersion=$it")
                    kv[it.first] = it.second.toString()
                }
        }
        return kv.map { "${it.key}:${it.value}" }.joinToString(",")
    }

    fun applyGatewayUpdate(result: String) {
        LogManager.getLogger().debug(
            "GatewayUpdate", "gateway exists update, result=[$result]")
        // Each comma entry is split on colons. Entries with fewer than two parts are skipped,
        // extra parts are ignored, and a non-numeric version becomes 0, so "p2:x" notifies version
        // 0.
        result.split(",").forEach {
            val tmp = it.split(":")
            if (tmp.size < 2) return@forEach
            val productId = tmp.first()
            val version = tmp[1].toIntOrNull() ?: 0
            // Failures are caught per entry, so the remaining entries are still applied.
            try {
                AppConfigCache.getAppIds()?.forEach {id ->
                    LogManager.getLogger().debug(
                        TAG,
                        "appId=[$id] notifyUpdate productId=$productId  version=$version")
                        IdentityStore.getInstance(id).getRemoteConfig().notifyUpdate(productId, version)
                }
            } catch (e: Throwable) {
                LogManager.getLogger().warn(
                    TAG, "Throwable error=[$e]")
            }
        }
    }
}
