/*
 * Runs every ActivityInitializer found through ServiceLoaderUtil, once per process, on a
 * background coroutine in AppScope. Each one gets the given context through initInCatch, so one
 * failure does not stop the rest.
 */
package app.init

import android.content.Context
import coroutine.AppScope
import coroutine.background
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.ServiceLoaderUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ActivityInit {
    /**
     * Set to true before the coroutine starts, so later calls return at once even while loading is
     * still running.
     */
    private var initialized = false

    fun initializeIdle(appContext: Context) {
        if (!initialized) {
            LogUtil.logInfoTagged("ActivityInit", "initializeIdle init start")
            initialized = true
            AppScope.launch(Dispatchers.background) {
                loadAndInit(appContext)
            }
        }
    }

    private suspend fun loadAndInit(context: Context) {
        val appAsyncInitializers = ServiceLoaderUtil.loadAllServices(ActivityInitializer::class.java)
        LogUtil.logInfoTagged("ActivityInit", "ActivityIdleAsyncInitializer init start: ${appAsyncInitializers.size}")
        appAsyncInitializers.forEach { initializer ->
            initInCatch(initializer, context)
        }
        LogUtil.logInfoTagged("ActivityInit", "ActivityIdleAsyncInitializer init end")
    }
}
