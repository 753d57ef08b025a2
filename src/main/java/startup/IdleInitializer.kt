package startup

import android.content.Context
import app.init.ActivityInit

/**
 * Runs the activity-time initializers once a screen's main thread is idle; ActivityInit runs
 * them once per process.
 */
object IdleInitializer {
    @JvmStatic
    fun initialize(context: Context) {
        ActivityInit.initializeIdle(context)
    }
}
