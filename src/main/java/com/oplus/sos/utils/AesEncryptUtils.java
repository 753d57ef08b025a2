/*
 * Encrypts text with AES in CTR mode under a Base64-encoded key, and creates fresh 256-bit AES
 * keys in that same Base64 form, so a key from generateAesKey can go straight into encrypt.
 */
package com.oplus.sos.utils;

import android.text.TextUtils;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptUtils {
    public static String encrypt(String secretKey, String source2Encrypt) throws Exception {
        if (TextUtils.isEmpty(secretKey) || TextUtils.isEmpty(source2Encrypt)) {
            LogUtil.logDebugTagged("AesUtils", "encrypt error, secretKey or content is empty");
            return "";
        }
        // The key must decode to 16, 24 or 32 bytes, or cipher.init throws; a generated key
        // decodes to 32 bytes.
        SecretKeySpec skeySpec = new SecretKeySpec(Base64.getDecoder().decode(secretKey), "AES");
        // 创建Cipher实例并设定为加密模式
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        // 获取CTR模式的IV
        byte[] iv = cipher.getIV();
        // Init without parameters lets the provider pick a random IV, which decryption needs, so
        // it travels with the output.
        if (iv == null) {
            LogUtil.logDebugTagged("AESUtils", "encrypt error, iv is null.");
            return "";
        }
        String ivBase64 = Base64.getEncoder().encodeToString(iv);
        // 对于CTR模式，我们不需要显式填充，直接对数据块进行加密
        byte[] encryptedBytes = cipher.doFinal(source2Encrypt.getBytes());

        // 将加密后的字节数组转换为Base64编码字符串返回
        return Base64.getEncoder().encodeToString(encryptedBytes) + "%IV1%" + ivBase64;
    }

    public static String generateAesKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256);
        Key secretKey = keyGenerator.generateKey();

        // 256 bits are 32 bytes, which Base64 turns into 44 characters.
        return Base64.getEncoder().encodeToString(secretKey.getEncoded());
    }
}
