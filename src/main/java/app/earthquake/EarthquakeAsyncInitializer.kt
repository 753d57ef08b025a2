/*
 * Initializes the earthquake module lazily on the calling coroutine, then registers its switch
 * observer with the context on the Default dispatcher before returning.
 */
package app.earthquake

import android.content.Context
import com.oplus.earthquake.EarthquakeInit
import app.init.AsyncInitializer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EarthquakeAsyncInitializer : AsyncInitializer {

    override suspend fun initialize(context: Context) {
        EarthquakeInit.initLazy()

        // 在后台协程中注册开关监听
        withContext(Dispatchers.Default) {
            EarthquakeInit
                .registerSwitchObserver(context)
        }
    }
}
