/*
 * Encrypts text with Tink hybrid encryption under a public keyset given as Base64 binary bytes,
 * and returns the ciphertext as Base64. Tink's hybrid key types are registered once, when the
 * object is first used; a failure there is only logged.
 */
package com.oplus.sos.utils

import com.google.crypto.tink.BinaryKeysetReader
import com.google.crypto.tink.CleartextKeysetHandle
import com.google.crypto.tink.HybridEncrypt
import com.google.crypto.tink.hybrid.HybridConfig
import com.google.crypto.tink.subtle.Base64
import java.io.IOException
import java.security.GeneralSecurityException

object EciesUtil {
    init {
        try {
            HybridConfig.register()
        } catch (e: Exception) {
            LogUtil.logErrorTagged("ECIESUtil", "tink init error, e = ${e.message}")
        }
    }

    @Throws(GeneralSecurityException::class, IOException::class)
    fun encrypt(plainText: String, keyText: String?): String {
        //生成HybridEncrypt对象实例
        val primitive = CleartextKeysetHandle
            .read(BinaryKeysetReader.withBytes(Base64.decode(keyText)))
            .getPrimitive(HybridEncrypt::class.java)
        //使用HybridEncrypt对象,加密数据
        val publicData = primitive.encrypt(plainText.toByteArray(), "tink_ecies".toByteArray())
        return Base64.encode(publicData)
    }
}
