/*
 * Encrypts and decrypts strings with AES in CTR mode, using a 16-byte key taken from the UTF-8
 * bytes of a key string and zero-padded. encrypt draws a random IV from generateIv and passes it
 * to encryptWithBase64, which puts the IV in front of the ciphertext and Base64-encodes the
 * result. decryptWithBase64 reverses this: when asked, it splits the IV off the front, and
 * otherwise it uses the key bytes as the IV. decryptWithFallback tries that Base64 path first and
 * then a raw ISO-8859-1 path. Every method returns an empty source or key unchanged and turns any
 * exception into a logged null.
 */
package app.device.util

import android.util.Base64
import java.nio.ByteBuffer
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 *
 * CTR 计数器模式（CTR）
 * 将增加的计数器加密以产生一个密钥流，该密钥流与明文组合起来产生密文。走的是流式加密
 *
 */
internal object AesCipherUtils {

    //使用随机 IV 加密，IV 放在加密结果前面一起存储
    fun encrypt(source: String, key: String): String? {
        val ivByteArray = generateIv()
        return encryptWithBase64(source, key, ivByteArray)
    }

    fun encryptWithBase64(source: String, key: String, ivByteArray: ByteArray): String? {
        // An empty source or key skips encryption and returns the input, so the caller gets ""
        // back rather than null.
        if (source.isEmpty() || key.isEmpty()) {
            return source
        }
        // Any exception, such as an IV whose length AES rejects in cipher.init, is logged and the
        // method returns null.
        return runCatching {
            val iv = ivByteArray.toList().toByteArray()
            //确认秘钥
            val k = key.toByteArray(UTF_8_CHARSET)
            // 取密钥前 16 字节，不足部分补零
            val encryptionKey = ByteArray(16) { index ->
                if (index < k.size) k[index] else 0
            }
            // For key "abc" the key bytes are 61 62 63 followed by 13 zeros; a 20-byte key keeps
            // only its first 16 bytes.
            val secretKeySpec = SecretKeySpec(encryptionKey.toList().toByteArray(), "AES")
            //IV 和密钥, 每次加密都必须使用一个唯一的 IV
            val ivParameterSpec = IvParameterSpec(iv)
            //确认加密方式
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec)
            // CTR with NoPadding gives output the same length as the input, so "hello" gives 5
            // encrypted bytes, a 21-byte buffer with the IV, and 28 Base64 characters.
            val plaintext = cipher.doFinal(source.toByteArray(UTF_8_CHARSET))
            //用ByteBuffer把发送的值加上iv
            val byteBuffer = ByteBuffer.allocate(iv.size + plaintext.size)
            // The IV must come before the ciphertext, because decryptWithBase64 reads the first 16
            // bytes as the IV when ivLength is 1.
            byteBuffer.put(iv)
            byteBuffer.put(plaintext)
            // NO_WRAP gives a single line with no line breaks, and it matches the flag that
            // decryptWithBase64 decodes with.
            return Base64.encodeToString(byteBuffer.array(), Base64.NO_WRAP)
        }.onFailure {
            getLogger().debug("AESUtils", "encryptWithBase64: error=" + it.getStackMsg())
        }.getOrNull()
    }

    /**
     * 16 bytes is the AES block size, which is the IV length CTR mode needs.
     */
    fun generateIv(): ByteArray {
        val iv = ByteArray(16)
        val random = SecureRandom()
        random.nextBytes(iv)
        return iv
    }

    /**
     * The ISO-8859-1 path also runs when the Base64 path returns an empty string, not only when it
     * returns null.
     */
    fun decryptWithFallback(source: String, key: String, ivLength: Int): String? {
        val decryptVideo = decryptWithBase64(source, key, ivLength)
        if (decryptVideo.isNullOrEmpty()) {
            return decryptWithIso8859(source, key)
        }
        return decryptVideo
    }

    //解密(Base64)
    fun decryptWithBase64(source: String?, key: String, ivLength: Int): String? {
        // Only the value 1 turns on IV parsing, so passing 16 or 0 makes the key bytes serve as
        // the IV.
        val shouldParseIv = ivLength == 1
        // A null source returns null, and an empty source returns "".
        if (source.isNullOrEmpty() || key.isEmpty()) {
            return source
        }
        return runCatching {
            //确认秘钥
            val k = key.toByteArray(UTF_8_CHARSET)
            val encryptionKey = ByteArray(16) { index ->
                if (index < k.size) k[index] else 0
            }

            // Bad Base64 throws inside runCatching, so the method returns null and
            // decryptWithFallback moves on to the ISO-8859-1 path.
            var originText = Base64.decode(source, Base64.NO_WRAP)
            val secretKeySpec = SecretKeySpec(encryptionKey.toList().toByteArray(), "AES")
            //未携带 IV 时使用密钥作为 IV
            var ivParameterSpec = IvParameterSpec(encryptionKey)
            if (shouldParseIv) {
                val ivSize = 16
                // If fewer than 16 bytes were decoded, copyOfRange throws. Exactly 16 bytes leaves
                // empty ciphertext and gives "", which decryptWithFallback treats as a failure.
                val iv = originText.copyOfRange(0, ivSize)
                //IV 和密钥
                originText =
                    originText.copyOfRange(iv.size, originText.size)
                ivParameterSpec = IvParameterSpec(iv)
            }
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")

            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)
            val text = cipher.doFinal(originText)
            // Malformed UTF-8 becomes replacement characters instead of throwing, so a wrong key
            // usually yields garbled text rather than null.
            return text.toString(UTF_8_CHARSET)
        }.onFailure {
            getLogger().debug("AESUtils", "decryptWithBase64: error=" + it.getStackMsg())
        }.getOrNull()
    }

    //ISO-8859-1编码解密
    fun decryptWithIso8859(source: String, key: String): String? {
        if (source.isEmpty() || key.isEmpty()) {
            return source
        }
        return runCatching {
            // Each char of source becomes one byte and is used as raw ciphertext, with no Base64
            // and no IV prefix.
            val secretKeySpec = source.toByteArray(ISO_8859_1_CHARSET)
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            //确认秘钥
            val k = key.toByteArray(UTF_8_CHARSET)
            val encryptionKey = ByteArray(16) { index ->
                if (index < k.size) k[index] else 0
            }
            // This path always uses the padded key bytes as the IV as well as the key.
            val ivParameterSpec = IvParameterSpec(encryptionKey)
            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(encryptionKey.toList().toByteArray(), "AES"), ivParameterSpec
            )
            // Decoding as ISO-8859-1 maps every byte to one char, so this step cannot fail the way
            // UTF-8 can.
            return String(cipher.doFinal(secretKeySpec), ISO_8859_1_CHARSET)
        }.onFailure {
            getLogger().debug("AESUtils", "decryptWithISO8859: error=" + it.getStackMsg())
        }.getOrNull()
    }

    private val UTF_8_CHARSET = Charsets.UTF_8
    private val ISO_8859_1_CHARSET = Charsets.ISO_8859_1


}
