/*
 * PrefStore backed by MultiProcessSharedPreferences, opened in private mode under the given file
 * name. One editor is created at construction and reused by every put, and each put commits
 * asynchronously with apply. Gets read straight from the preferences and return the caller's
 * default when the key is absent.
 */
package app.storage2

import android.content.Context
import android.content.SharedPreferences
import com.oplus.nearx.track.internal.storage.sp.MultiProcessSharedPreferences

internal class MultiProcessPrefStore(
    context: Context,
    fileName: String
) : PrefStore {

    /**
     * The factory's result is cast, so construction throws ClassCastException if it returns
     * another type.
     */
    private val prefs: MultiProcessSharedPreferences =
        MultiProcessSharedPreferences.j.b(context, fileName, Context.MODE_PRIVATE) as MultiProcessSharedPreferences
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
