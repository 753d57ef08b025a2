/*
 * Encrypts a UTF-8 string with an RSA public key supplied as Base64 of X.509-encoded key bytes,
 * using PKCS#1 v1.5 padding, and returns the ciphertext as standard Base64. Failures in key
 * parsing, cipher setup or encryption propagate to the caller as exceptions.
 */
package com.oplus.sos.utils

import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

object RsaEncryptor {

    // 传入 公钥字符串
    @JvmStatic
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun encrypt(data: String, publicKeyStr: String): String {
        // 将Base64编码的公钥解码为字节数组
        val publicKeyBytes = Base64.getDecoder().decode(publicKeyStr.toByteArray(Charsets.UTF_8))

        val x509EncodedKeySpec = X509EncodedKeySpec(publicKeyBytes)
        val keyFactory = KeyFactory.getInstance("RSA")
        val publicKey = keyFactory.generatePublic(x509EncodedKeySpec)


        // The single doFinal means the whole input must fit one RSA block. For a 2048-bit key,
        // PKCS#1 padding allows at most 256 - 11 = 245 bytes of UTF-8 input.
        val cipher = Cipher.getInstance("RSA/None/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)

        // 将加密后的字节数组编码为Base64字符串
        val encryptedBytes = cipher.doFinal(data.toByteArray(Charsets.UTF_8))
        return Base64.getEncoder().encodeToString(encryptedBytes)
    }
}
