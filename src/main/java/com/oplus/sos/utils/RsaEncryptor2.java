/*
 * Encrypts bytes with an RSA public key given as Base64 of an X.509 encoding, using PKCS#1 v1.5
 * padding; every failure is thrown to the caller.
 */
package com.oplus.sos.utils;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class RsaEncryptor2 {
    public static byte[] encryptWithPublicKey(byte[] plainText, String publicKeyString) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // This padding limits input to key size minus 11 bytes, e.g. 245 bytes for a 2048-bit key.
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        // Decode the Base64 public key
        byte[] publicKeyBytes = Base64.getDecoder().decode(publicKeyString);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        Key publicKey = keyFactory.generatePublic(keySpec);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(plainText);
    }
}
