/*
 * Hashes strings or byte arrays with MD5 or SHA-256 and renders the digest as lowercase hex. The
 * string methods encode to bytes, the byte methods pick the algorithm, and all of them end in
 * digest and toHex. Each returns null for null input, an unsupported charset or an unknown
 * algorithm.
 */
package com.oplus.sos.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    private static final String CHARSET_NAME = "UTF-8";

    public static String md5(String source) {
        return md5WithCharset(source, CHARSET_NAME);
    }

    public static String md5WithCharset(String source, String charsetName) {
        if (source == null || charsetName == null) {
            return null;
        }
        try {
            // getBytes checks the charset name, so an unknown name returns null instead of
            // throwing.
            return md5Bytes(source.getBytes(charsetName));
        } catch (UnsupportedEncodingException e) {
            LogUtil.logDebugTagged("Md5Utils", "UnsupportedEncodingException with " + charsetName + ", e = " + e);
            return null;
        }
    }

    public static String md5Bytes(byte[] source) {
        return digest(source, "MD5");
    }

    public static String sha256(String source) {
        if (source == null) {
            return null;
        }
        String result = sha256Bytes(source.getBytes(StandardCharsets.UTF_8));
        LogUtil.logDebugTagged("Md5Utils", "sha256 result = " + result);
        return result;
    }

    public static String sha256Bytes(byte[] source) {
        return digest(source, "SHA-256");
    }

    public static String digest(byte[] source, String str) {
        if (source == null) {
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(str);
            messageDigest.update(source);
            return toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.logErrorTagged("Md5Utils", "Algorithm [" + str + "] e = " + e);
            return null;
        }
    }

    public static String toHex(byte[] data) {
        // An empty array yields null, not an empty string.
        if (data == null || data.length <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int b : data) {
            // Masking with 255 maps each signed byte to 0..255: byte -1 gives "ff", byte 10 gives
            // "a", padded below to "0a", so each byte becomes exactly two chars.
            String hexStr = Integer.toHexString(b & 255);
            if (hexStr.length() < 2) {
                sb.append(0);
            }
            sb.append(hexStr);
        }
        return sb.toString();
    }
}
