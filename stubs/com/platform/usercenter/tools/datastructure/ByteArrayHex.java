package com.platform.usercenter.tools.datastructure;

/**
 * Stands in for the account SDK's (user center) byte-array helper, which its MD5 utility calls:
 * the bytes written as lower-case hex, two digits each.
 */
public final class ByteArrayHex {
    private final byte[] bytes;

    private ByteArrayHex(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteArrayHex of(byte[] bytes) {
        return new ByteArrayHex(bytes);
    }

    public String hex() {
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            out.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return out.toString();
    }
}
