/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as a hex string built by
 * ByteArrayHex, or null (with a log line) for null input.
 */
package util.codec;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.platform.usercenter.tools.datastructure.ByteArrayHex;

import log.AppLog;

public class Md5Util {

    public static String md5Hex(String input) {
        if (input == null) {
            AppLog.logMessage("MD5Util", "md5Hex s is null");
            return null;
        }

        try {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            byte[] result = md5Digest.digest(input.getBytes("UTF-8"));
            if (result != null && result.length > 0) {
                ByteArrayHex md5Hex = ByteArrayHex.of(result);
                return md5Hex.hex();
            }

            return null;
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and UTF-8, so these failures are treated as
            // impossible and raised as AssertionError.
            throw new AssertionError(e);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }

    }

}
