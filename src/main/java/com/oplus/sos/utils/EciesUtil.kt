package com.oplus.sos.utils

import crypto.BinaryKeysetReader
import crypto.HybridPrimitive
import crypto.KeysetHandleFactory
import cryptoconfig.TinkRegistrar
import encoding.Base64Codec
import java.io.IOException
import java.security.GeneralSecurityException

object EciesUtil {
    /**
     * This runs once, on first use of the object. A registration failure is only logged, and
     * encrypt is still callable afterwards.
     */
    init {
        try {
            TinkRegistrar.register()
        } catch (e: Exception) {
            LogUtil.logErrorTagged("ECIESUtil", "tink init error, e = ${e.message}")
        }
    }

    /**
     * keyText must be a Base64 binary keyset. The decrypting side must pass the same "tink_ecies"
     * context bytes. Text is encoded as UTF-8.
     */
    @Throws(GeneralSecurityException::class, IOException::class)
    fun encrypt(plainText: String, keyText: String?): String {
        //生成HybridEncrypt对象实例
        val primitive = KeysetHandleFactory
            .read(BinaryKeysetReader.withBytes(Base64Codec.decode(keyText)))
            .getPrimitive(HybridPrimitive::class.java)
        //使用HybridEncrypt对象,加密数据
        val publicData = primitive.encrypt(plainText.toByteArray(), "tink_ecies".toByteArray())
        return Base64Codec.encode(publicData)
    }
}
