/*
 * Reads and writes boolean preferences by passing each call to the shared SosPrefs store, with
 * false as the default.
 */
package lowbattery.model

import com.oplus.sos.utils.BasePrefs
import com.oplus.sos.utils.SosPrefs

class BooleanPrefs {

    private val prefs: BasePrefs = SosPrefs

    fun getBoolean(key: String, default: Boolean = false): Boolean {
        return prefs.getBoolean(key, default)
    }

    fun putBoolean(key: String, value: Boolean) {
        prefs.putBoolean(key, value)
    }

    companion object
}
