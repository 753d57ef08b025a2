package app.config2

import android.content.Context
import android.provider.Settings
import java.util.ServiceLoader

/**
 * The values of keys that the app's own stores do not hold yet, taken from the data that an
 * earlier app left behind (an OldDataProvider, registered as a service). Without a provider every
 * key is absent.
 */
object FallbackPrefs {
    @JvmStatic
    val instance: FallbackPrefs
        get() = this

    private var provider: OldDataProvider? = null

    fun init(context: Context) {
        provider = ServiceLoader.load(OldDataProvider::class.java, context.classLoader).firstOrNull()
    }

    fun getValue(key: String): Any? = provider?.getOldData(key)

    /**
     * The setting as read; when the system holds no such setting, the old data's value, else
     * the default.
     */
    fun readSetting(key: String, default: Int, read: () -> Int): Int = try {
        read()
    } catch (e: Settings.SettingNotFoundException) {
        getValue(key) as? Int ?: default
    }
}
