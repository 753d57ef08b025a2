/*
 * Stores the current user id in a private SharedPreferences file as a hash of the id rather than
 * the raw value. BlacklistAccountManager writes it through setUserId and then compares it with a
 * freshly hashed ssoid to tell login, account change and logout apart.
 */
package account

import android.content.Context
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object AccountPref {

    private val ACCOUNT_SP_NAME = "UC_account_pref"

    /**
     * Returns 32 lowercase hex chars from MD5; if MD5 is unavailable it falls back to the decimal
     * String.hashCode of the bytes.
     */
    fun md5(bytes: ByteArray?): String? {
        if (bytes == null) return null
        return try {
            val md5 = MessageDigest.getInstance("MD5")
            md5.update(bytes)
            toHex(md5.digest())
        } catch (e: NoSuchAlgorithmException) {
            UCLog.error("UCAccountPref", "getMD5 e = $e")
            String(bytes).hashCode().toString()
        }
    }

    private fun toHex(bytes: ByteArray?): String? {
        if (bytes == null || bytes.isEmpty()) return null
        val buf = StringBuffer("")
        for (b in bytes) {
            var data = b.toInt()
            // Adding 256 maps signed bytes into 0..255, and values below 0x10 get a leading zero,
            // e.g. -1 becomes "ff" and 10 becomes "0a".
            if (data < 0) data += 256
            if (data < 0x10) buf.append("0")
            buf.append(Integer.toHexString(data))
        }
        return buf.toString()
    }

    fun getString2(context: Context, key: String): String {
        return context.getSharedPreferences(ACCOUNT_SP_NAME, Context.MODE_PRIVATE).getString(key, "") ?: ""
    }

    fun putString2(context: Context, key: String, value: String): Boolean {
        // Blank values are stored as "" rather than hashed, so clearUserId leaves an empty string
        // that callers read as logged out.
        val result = if (value.isBlank()) "" else md5(value.toByteArray())
        return context
            .getSharedPreferences(ACCOUNT_SP_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(key, result)
            .commit()
    }

    /** 获取之前缓存的账户id，为ssoid进行md5加密 */
    fun getUserId(context: Context): String = getString2(context, "user_id")

    fun setUserId(context: Context, userId: String) {
        putString2(context, "user_id", userId)
    }

    fun clearUserId(context: Context) {
        setUserId(context, "")
    }

    fun hashString(str: String): String? = md5(str.toByteArray())
}
