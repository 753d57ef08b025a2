package util;

/**
 * Stand-in for the sync SDK's key cipher: holds the server's public key (exchanged with the
 * server) and wraps the body key with it; as with {@link AesCrypto}, nothing is enciphered here.
 */
public final class CipherUtil {
    private static volatile String key = "";

    private CipherUtil() {
    }

    public static String readKeyMaterial() {
        return key;
    }

    public static void setKey(String value) {
        key = value;
    }

    public static byte[] encrypt(String transformation, byte[] data, byte[] publicKey) {
        return data;
    }
}
