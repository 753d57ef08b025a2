/*
 * XORs every byte of a string's default-charset bytes with the key and rebuilds a string,
 * returning empty for null or empty input.
 */
package util.codec;

import android.text.TextUtils;

public class XorUtil {

    public static String xorEncrypt(String content, int key) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        byte[] bs = content.getBytes();
        int length = bs.length;
        for (int index = 0; index < length; ++index) {
            bs[index] ^= key;
        }
        return new String(bs);
    }

}
