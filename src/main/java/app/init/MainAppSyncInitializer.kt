/*
 * Switches to the main dispatcher for log switch observer registration and the app config update,
 * because ApplicationInit calls it from a background one.
 */
package app.init

import android.content.Context
import com.oplus.sos.romupdate.AppConfUpdateReceiver
import com.oplus.sos.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 同步执行的API
 */
class MainAppSyncInitializer: AsyncInitializer {
    override suspend fun initialize(context: Context) {
        withContext(Dispatchers.Main) {
            LogUtil.registerLogSwitchObserver(context)
            AppConfUpdateReceiver.updateAppConf(context)
        }
    }
}
