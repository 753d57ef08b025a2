/*
 * Builds and sends a track upload: content is sealed with appSecret, params include app_key, brand
 * and iv only when non-empty, plus nonce, timestamp and SDK version, and a double HMAC over the
 * sorted params and body becomes the sign. Unlike the balance path, sign is added after signing,
 * so it is not itself signed.
 */
package upload2

import app.track.AppRuntime
import client.HttpClient
import crypto.CipherUtils
import crypto.CodecUtils
import http.Request
import track.net.TrackResponse as Response
import app.device.util.DeviceInfo
import app.device.util.LogManager
import java.security.SecureRandom

class TrackUploadRequest(appId: Long) : BaseUploadRequest(appId) {

    protected fun buildParams(appId: Long, iv: String): MutableMap<String, String> {
        val r = SecureRandom()
        val nonceBytes = ByteArray(20)
        r.nextBytes(nonceBytes)
        val appKey = appKey
        // The nonce is 1000 to 10999 as text, so the non-empty check below always passes.
        val nonce = (r.nextInt(10000) + 1000).toString()
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val newParams: MutableMap<String, String> = HashMap()
        if (appKey.isNotEmpty()) {
            newParams["app_key"] = appKey
        }
        DeviceInfo.getBrand().let {
            if (it.isNotEmpty()) {
                newParams["brand"] = it
            }
        }
        if (iv.isNotEmpty()) {
            newParams["iv"] = iv
        }
        if (nonce.isNotEmpty()) {
            newParams["nonce"] = nonce
        }
        // Timestamp is in seconds, e.g. 1700000000123 ms gives 1700000000.
        newParams["timestamp"] = timestamp
        newParams["sdk_version"] = SDK_INT.toString()
        return newParams
    }

    protected fun buildSignature(
        paramMap: MutableMap<String, String>,
        requestData: ByteArray?,
        appSecret: String
    ): String? {
        val signStr = joinParams(paramMap)
        val encryptData = CipherUtils.hmacSha256(
            signStr.toByteArray(Charsets.UTF_8),
            requestData ?: ByteArray(0)
        )
        // HMACs twice: the params with the body, then that result with appSecret, then
        // hex-encodes it.
        val encryptKey = encryptData?.let { encryptData ->
            CipherUtils.hmacSha256(
                encryptData,
                appSecret.toByteArray(Charsets.UTF_8)
            )
        }
        // Throws if either HMAC returns null.
        return CodecUtils.toHex(encryptKey!!)
    }

    fun sendRequest(uploadHost: String, content: String): Response {
        // Seals with appSecret, and the IV returned here feeds buildParams.
        val pair = sealBody(content.toByteArray(), appSecret)
        val paramMap = buildParams(appId, pair.second)
        val sign = buildSignature(paramMap, pair.first, appSecret) ?: ""
        // A copy receives sign, so the signed paramMap stays without it.
        val newParams = HashMap<String, String>()
        newParams.putAll(paramMap)
        newParams["sign"] = sign
        LogManager.logger().log(
            "TrackUpload",
            "TrackUploadRequest sendRequest appId[$appId] sign[$sign] newParams=[$newParams]"
        )
        val builder = Request.Builder()
            .addHeader("Content-Encoding", "gzip")
            .addHeader("Content-Type", "text/json; charset=UTF-8")
            .params(newParams)
            .body(pair.first)
            .sign(sign)
        // The path puts the runtime API version between v3_1 and appId.
        val request = builder.timeouts()
            .build("$uploadHost/v3_1/${AppRuntime.apiVersion()}/$appId")
        return HttpClient.newCall(appId, request).execute()
    }

}
