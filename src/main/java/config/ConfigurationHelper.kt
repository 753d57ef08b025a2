package config

import android.content.Context
import android.content.res.Configuration
import java.util.WeakHashMap

/**
 * Keeps the configuration each screen was last given, so code that lays a screen out can read its
 * current size and orientation. Screens pass every configuration change on to it.
 */
class ConfigurationHelper private constructor(context: Context) {

    @Volatile
    var configuration: Configuration = Configuration(context.resources.configuration)
        private set

    fun onConfigurationChanged(newConfig: Configuration) {
        configuration = Configuration(newConfig)
    }

    companion object {
        /** One helper per screen; a screen that is gone drops out of the map. */
        private val helpers = WeakHashMap<Context, ConfigurationHelper>()

        @JvmStatic
        fun getInstance(context: Context): ConfigurationHelper = synchronized(helpers) {
            helpers.getOrPut(context) { ConfigurationHelper(context) }
        }
    }
}
