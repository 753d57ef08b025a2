/*
 * PrefStore backed by the platform SharedPreferences file of the given name, in private mode. A
 * single editor created at construction serves all writes. Each put calls apply, so the value is
 * visible to gets in this process at once while the disk write happens in the background.
 */
package app.storage2

import android.content.Context
import android.content.SharedPreferences

internal class SharedPrefStore(
    context: Context,
    fileName: String
) : PrefStore {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    private val editor: SharedPreferences.Editor = prefs.edit()

    override fun putString(key: String, value: String?) {
        editor.putString(key, value).apply()
    }

    override fun putInt(key: String, value: Int) {
        editor.putInt(key, value).apply()
    }

    override fun putLong(key: String, value: Long) {
        editor.putLong(key, value).apply()
    }

    override fun getInt(key: String, defValue: Int): Int {
        return prefs.getInt(key, defValue)
    }


    override fun getLong(key: String, defValue: Long): Long {
        return prefs.getLong(key, defValue)
    }

    override fun getString(key: String, defValue: String?): String? {
        return prefs.getString(key, defValue)
    }
}
