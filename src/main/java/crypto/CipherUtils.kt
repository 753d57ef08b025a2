package crypto

import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** The ciphers of the upload requests: the sealed request body and the keyed hash of the signature. */
object CipherUtils {

    /** HMAC-SHA256 of the data under the key; null when the key is empty. */
    fun hmacSha256(data: ByteArray, key: ByteArray): ByteArray? {
        if (key.isEmpty()) return null
        return Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(key, "HmacSHA256"))
            doFinal(data)
        }
    }

    /**
     * Seals a request body: gzip, then AES/CTR under the 16-byte key with a fresh IV. Returns the
     * sealed bytes and the IV in hex, or null when sealing fails.
     */
    fun seal(body: ByteArray, key: ByteArray): Pair<ByteArray, String>? = runCatching {
        val zipped = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(body) } }.toByteArray()
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        cipher.doFinal(zipped) to CodecUtils.toHex(iv)
    }.getOrNull()
}
