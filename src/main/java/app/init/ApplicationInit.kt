/*
 * Waits until the main thread's message queue first goes idle, then loads every AsyncInitializer.
 * It runs them one by one on a background coroutine in AppScope, each wrapped by initInCatch.
 */
package app.init

import android.app.Application
import android.os.Looper
import coroutine.AppScope
import coroutine.background
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.ServiceLoaderUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ApplicationInit {

    fun initializeAsync(application: Application) {
        LogUtil.logInfoTagged("ApplicationInit", "initializeAsync init start")
        // The handler runs on the main thread only after queued messages are drained.
        Looper.getMainLooper().queue.addIdleHandler {
            runIdleInit(application)
        }
    }

    private fun runIdleInit(application: Application): Boolean {
        LogUtil.disableLog()
        AppScope.launch(Dispatchers.background) {
            loadAndInit(application)
        }
        // Returning false removes the idle handler, so each initializeAsync call triggers one
        // load.
        return false
    }

    private suspend fun loadAndInit(application: Application,) {
        val appAsyncInitializers = ServiceLoaderUtil.loadAllServices(AsyncInitializer::class.java)
        LogUtil.logInfoTagged("ApplicationInit", "AppAsyncInitializer init start: ${appAsyncInitializers.size}")
        appAsyncInitializers.forEach { initializer ->
            initInCatch(initializer, application)
        }
        LogUtil.logInfoTagged("ApplicationInit", "AppAsyncInitializer init end")
    }
}
