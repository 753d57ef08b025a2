/*
 * Provides a software key store registered under the name "AndroidKeyStore", with its KeyStore
 * type served by Store and its AES KeyGenerator by AesGenerator. Both classes read and write one
 * static map from alias to SecretKey, so a key generated under an alias is then found through
 * KeyStore.getInstance("AndroidKeyStore"). Nothing is read from or written to a stream, and
 * nothing clears the map, so keys last for the whole process and carry over from one test to the
 * next.
 */
package com.oplus.sos.host;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device's part that Robolectric lacks: an "AndroidKeyStore" (the phone's key store), here a
 * software one that keeps AES keys by alias for the life of the process. Installed by the start
 * and the tests, as a device has it before any app runs.
 */
public final class HostKeyStore extends Provider {
    /**
     * A ConcurrentHashMap rejects nulls, so a null alias or key throws NullPointerException
     * instead of being stored.
     */
    private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    private HostKeyStore() {
        // The name must be exactly "AndroidKeyStore": install() looks the provider up by it, and
        // so does KeyStore.getInstance.
        super("AndroidKeyStore", "1.0", "software AndroidKeyStore of the test host");
        // The JCA creates these classes by name through reflection, so they must stay public
        // static with public no-argument constructors.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** Installs the key store, then lets the app's start finish as on a phone (HostStart). */
    public static synchronized void install() {
        // Makes install() repeatable: a second call finds the provider and adds no second copy.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new HostKeyStore());
        }
        HostStart.finish();
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            SecretKey key = KEYS.get(alias);
            return key == null ? null : new KeyStore.SecretKeyEntry(key);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // Enumerates a live view of the map, so keys added or removed while it is being read
            // may or may not appear.
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        /**
         * Does nothing, so load(null) succeeds and the keys already in the map stay.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Only secret keys fit the map; any other key type fails here with ClassCastException.
            KEYS.put(alias, (SecretKey) key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }
    }

    /** Makes an AES key of the spec's size and keeps it under the spec's alias (KeyGenParameterSpec). */
    public static final class AesGenerator extends KeyGeneratorSpi {
        /**
         * Stays null unless a parameter spec set it, and then a generated key is returned without
         * being kept.
         */
        private String alias;
        /**
         * The default size, used when init gives none: 256 bits.
         */
        private int size = 256;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            this.random = random;
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            try {
                // Reads the alias and size through reflection, so any spec class with
                // getKeystoreAlias and getKeySize works. Any other spec ends in
                // IllegalArgumentException. The random argument is not used here.
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
                size = (Integer) params.getClass().getMethod("getKeySize").invoke(params);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            size = keySize;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // The size is in bits and the key in bytes: 256 gives 32 bytes and 128 gives 16.
            byte[] bytes = new byte[size / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            if (alias != null) {
                KEYS.put(alias, key);
            }
            return key;
        }
    }
}
