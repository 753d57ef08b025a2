/*
 * Encrypts and decrypts strings with an AES-256 GCM key that is kept in the Android keystore under
 * a caller-chosen alias and created on first use. encrypt and decrypt both get the key through
 * getOrCreateKey, which opens the keystore, checks the alias with containsAlias, and then either
 * reads the stored entry or generates a new key. The ciphertext and the IV travel together as one
 * Base64 string joined by a fixed separator, so decrypt needs text that encrypt produced with the
 * same alias.
 */
package com.oplus.sos.utils;

import android.security.keystore.KeyGenParameterSpec;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class AES256Util {
    /**
     * Returns false instead of throwing. A null keystore, an empty alias or any lookup exception
     * all count as "not present", and getOrCreateKey then generates a fresh key for that alias.
     */
    public static boolean containsAlias(String alias, KeyStore keyStore) {
        boolean contains;
        if (keyStore == null || TextUtils.isEmpty(alias)) {
            LogUtil.logDebugTagged("AES256Util", "containsAlias false");
            return false;
        }
        try {
            contains = keyStore.containsAlias(alias);
        } catch (Exception e) {
            LogUtil.logDebugTagged("AES256Util", "containsAlias + error" + e);
            contains = false;
        }
        LogUtil.logDebugTagged("AES256Util", "containsAlias: " + contains);
        return contains;
    }

    // The encrypted text has the form base64(ciphertext) + "%IV1%" + base64(iv).
    public static String decrypt(String alias, String encrypted) throws Exception {
        // An empty alias or empty input yields "" rather than an exception. The key is fetched
        // again for init below, and that second call finds the entry stored by this first one.
        if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(encrypted) || getOrCreateKey(alias) == null) {
            return "";
        }
        // Both halves are required: text without the separator has no parts[1], and this method
        // throws.
        String[] parts = encrypted.split("%IV1%");
        byte[] cipherText = Base64.decode(parts[0], 0);
        byte[] iv = Base64.decode(parts[1], 0);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Assumes a 128-bit authentication tag. Mode 2 is Cipher.DECRYPT_MODE.
        GCMParameterSpec spec = new GCMParameterSpec(128, iv);
        cipher.init(2, getOrCreateKey(alias), spec);
        return new String(cipher.doFinal(cipherText), "UTF-8");
    }

    public static String encrypt(String alias, String plainText) throws Exception {
        if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(plainText) || getOrCreateKey(alias) == null) {
            return "";
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 1 is ENCRYPT_MODE and no IV is passed, so the cipher picks a fresh IV. That IV is
        // read back next so decrypt can rebuild the GCM parameters.
        cipher.init(1, getOrCreateKey(alias));
        byte[] iv = cipher.getIV();
        if (iv == null) {
            LogUtil.logDebugTagged("AES256Util", "encrypt error, iv is null.");
            return "";
        }
        String ivText = Base64.encodeToString(iv, 0);
        // Produces "<Base64 ciphertext>%IV1%<Base64 IV>". The plaintext is encoded as UTF-8 here
        // and decoded as UTF-8 in decrypt.
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), 0) + "%IV1%" + ivText;
    }

    public static SecretKey generateKey(String alias) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        if (TextUtils.isEmpty(alias)) {
            return null;
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Purpose 3 combines encrypt (1) and decrypt (2). Block mode and padding are fixed to
        // GCM/NoPadding to match the transformation that encrypt and decrypt request.
        keyGenerator.init(new KeyGenParameterSpec.Builder(alias, 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build());
        return keyGenerator.generateKey();
    }

    /**
     * Synchronized so that two threads which both find the alias missing cannot each generate a
     * key for it. Loading with null parameters is how the AndroidKeyStore is opened.
     */
    public synchronized static SecretKey getOrCreateKey(String alias) throws NoSuchAlgorithmException, KeyStoreException, UnrecoverableEntryException, NoSuchProviderException, InvalidAlgorithmParameterException, CertificateException, IOException {
        if (TextUtils.isEmpty(alias)) {
            return null;
        }
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        return containsAlias(alias, keyStore) ? ((KeyStore.SecretKeyEntry) keyStore.getEntry(alias, null)).getSecretKey() : generateKey(alias);
    }
}
