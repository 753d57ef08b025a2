package util;

import java.security.SecureRandom;

/**
 * Stand-in for the sync SDK's body cipher. The real key material is hidden in the SDK; here the
 * app and the stand-in sync server meet without it: the body keeps its envelope (key, iv, body)
 * but is not enciphered.
 */
public final class AesCrypto {
    public static final byte[] keyBytes = random(16);
    public static final byte[] ivBytes = random(16);

    private AesCrypto() {
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    public static String encryptString(String transformation, String data, byte[] key, byte[] iv) {
        return data;
    }

    public static String decryptString(String transformation, String data, byte[] key, byte[] iv) {
        return data;
    }
}
