/*
 * Registers the navigation mode observer on the main dispatcher, since ActivityInit calls
 * initializers from a background dispatcher.
 */
package app.init

import android.content.Context
import com.oplus.sos.utils.NavigationModeMonitor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainActivityInitializer: ActivityInitializer {
    override suspend fun initialize(context: Context) {
        withContext(Dispatchers.Main) {
            NavigationModeMonitor.registerObserver(context)
        }
    }
}
