/*
 * Shared base for upload requests: it looks up appKey and appSecret for appId from IdentityStore
 * on every access, seals bodies with a key string, and joins params into a sorted query string for
 * signing.
 */
package upload2

import crypto.CipherUtils
import crypto.CodecUtils
import track.IdentityStore

abstract class BaseUploadRequest(protected val appId: Long) {

    companion object {
        const val SDK_INT = 30406
        const val SIGN_SALT = "SIGN_SALT_PLACEHOLDER"
    }

    /**
     * A failed seal yields an empty body and an empty IV instead of null.
     */
    protected fun sealBody(body: ByteArray, aesKey: String): Pair<ByteArray, String> {
        val keyBytes = CodecUtils.toKeyBytes(aesKey)
        return CipherUtils.seal(body, keyBytes) ?: (ByteArray(0) to "")
    }

    protected val appKey: String
        get() = IdentityStore.getInstance(appId).appKey

    protected val appSecret: String
        get() = IdentityStore.getInstance(appId).appSecret

    protected fun joinParams(paramMap: Map<String, String>): String {
        val keys = ArrayList(paramMap.keys)
        keys.sort()
        val sb = StringBuilder()
        for (key in keys) {
            sb.append(key).append("=").append(paramMap[key]).append("&")
        }
        // Drops the trailing ampersand, so {b=2, a=1} becomes a=1&b=2.
        return sb.substring(0, sb.length - 1)
    }

}
