package process

import android.app.Application
import app.init.ApplicationInit

/**
 * Attaches the process-wide work to the application at its start: the asynchronous initializers,
 * which ApplicationInit runs once the main thread is first idle.
 */
object ProcessManager {
    fun attach(application: Application) {
        ApplicationInit.initializeAsync(application)
    }
}
