package crypto

import java.security.MessageDigest

/** Digests, signatures and hex of the upload requests. */
object CodecUtils {

    /** An AES key of 16 bytes from the text: its UTF-8 bytes, cut or padded with zeros. */
    fun toKeyBytes(key: String): ByteArray = key.toByteArray(Charsets.UTF_8).copyOf(16)

    /** MD5 of the text, in lower-case hex. */
    fun digest(raw: String): String = toHex(MessageDigest.getInstance("MD5").digest(raw.toByteArray(Charsets.UTF_8)))

    /** HMAC-SHA256 of the data under the secret, in hex. */
    fun sign(data: ByteArray, secret: String): String = toHex(CipherUtils.hmacSha256(data, secret.toByteArray(Charsets.UTF_8))!!)

    fun toHex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
