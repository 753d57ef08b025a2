/*
 * Builds and sends a balance upload: the content is sealed with appKey, query params carry brand,
 * nonce, timestamp, a salted digest sign, SDK version and module id, and a signature over the
 * sorted params plus body goes into the request sign. sendRequest must seal first because the IV
 * that sealing returns feeds buildParams.
 */
package upload2

import client.HttpClient
import crypto.CipherUtils
import crypto.CodecUtils
import http.Request
import track.net.TrackResponse as Response
import app.device.util.DeviceInfo
import app.device.util.LogManager
import java.security.SecureRandom

/**
 * Balance bodies are sealed with appKey, unlike track uploads, which use appSecret.
 */
class BalanceUploadRequest(appId: Long) : BaseUploadRequest(appId) {

    protected fun buildParams(
        appId: Long,
        iv: String
    ): MutableMap<String, String> {
        val r = SecureRandom()
        val nonceBytes = ByteArray(20)
        r.nextBytes(nonceBytes)
        // Nonce ranges 1000 to 10999, since nextInt(10000) yields 0 to 9999.
        val nonce = (r.nextInt(10000) + 1000).toString()
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        // Digest input is appId, nonce, seconds timestamp and SIGN_SALT concatenated without
        // separators.
        val raw = appId.toString() + nonce + timestamp + SIGN_SALT
        val sign = CodecUtils.digest(raw)
        val params = mutableMapOf<String, String>(
            "brand" to DeviceInfo.getBrand(),
            "nonce" to nonce,
            "timestamp" to timestamp,
            "sign" to sign,
            "sdk_version" to SDK_INT.toString(),
            "module_id" to appId.toString()
        )
        // IV is sent only when sealing produced one.
        if (iv.isNotEmpty()) {
            params["iv"] = iv
        }
        return params
    }

    protected fun buildSignature(
        paramMap: MutableMap<String, String>,
        requestData: ByteArray?,
        appSecret: String
    ): String? {
        // Takes an HMAC of the sorted, joined params together with the sealed body, using an empty
        // array when the body is null, then signs the result with appSecret via CodecUtils.sign.
        val signStr = joinParams(paramMap)
        val data = CipherUtils.hmacSha256(
            signStr.toByteArray(Charsets.UTF_8),
            requestData ?: ByteArray(0)
        )
        // Throws if the HMAC returns null.
        return CodecUtils.sign(data!!, appSecret)
    }

    fun sendRequest(uploadHost: String, content: String): Response {
        val pair = sealBody(content.toByteArray(), appKey)
        val paramMap = buildParams(appId, pair.second)
        LogManager.logger().log(
            "TrackBalance",
            "BalanceUploadRequest sendRequest appId[$appId] newParams=[$paramMap]"
        )
        val builder = Request.Builder()
            .addHeader("Content-Encoding", "gzip")
            .addHeader("Content-Type", "text/json; charset=UTF-8")
            .params(paramMap)
            .body(pair.first)
        // Runs after params are final, so the signature covers every query parameter, including
        // the digest under the sign key.
        val sign = buildSignature(paramMap, pair.first, appSecret)

        val request = builder.sign(sign ?: "").timeouts().build("$uploadHost/v3/balance/$appId")
        return HttpClient.newCall(appId, request).execute()
    }

}
