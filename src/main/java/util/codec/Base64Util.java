/*
 * Encodes a string to Base64 with Android's Base64 class and returns the result as text, giving an
 * empty string for null or empty input or on any exception.
 */
package util.codec;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import log.AppLog;

/**
 * 基于Base64的编码方法。
 *
 */
public class Base64Util {

    /**
     * 将明文字符串进行Base64编码，返回编码后的字符串。
     *
     * @param clearText 明文字符串。
     * @return Base64编码后的字符串。
     */
    public static String base64Encode(String clearText) {
        try {
            if (!TextUtils.isEmpty(clearText)) {
                return new String(Base64.encode(clearText.getBytes(), 0),
                        StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return "";
    }

}
