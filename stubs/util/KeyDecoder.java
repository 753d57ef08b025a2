package util;

import java.nio.charset.StandardCharsets;

/** Stand-in for the sync SDK's key decoder: turns key text into key bytes and back. */
public final class KeyDecoder {
    private KeyDecoder() {
    }

    public static byte[] decode(String key) {
        return key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
    }

    public static String decode(byte[] key) {
        return key == null ? "" : new String(key, StandardCharsets.UTF_8);
    }
}
