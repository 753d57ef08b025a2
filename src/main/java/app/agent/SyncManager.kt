/*
 * Gives an app one entry point per module for cloud sync. Every public call except hasDirtyData
 * first makes sure the shared SDK is initialised. Then it either queries CloudSyncManager directly
 * or hands start and stop requests to a lazily created SyncHandler. This instance is the lock
 * passed to that handler, so the handler's synchronized blocks and this class's synchronized
 * methods share one monitor. When the handler reports a stop, or a start or stop cannot get the
 * service, the handler is dropped and its looper quit; the next call builds a new one.
 * Initialisation state lives in the companion and is shared by all instances.
 */
package app.agent

import android.app.Application
import android.os.HandlerThread
import account.AccountAgent2
import app.result.SyncManagerData
import com.heytap.aldator.libcommon.config.CloudConfig
import com.heytap.aldator.libcommon.config.CloudEnv
import com.heytap.aldator.libcommon.config.CloudLogLevel
import com.heytap.cloudkit.libsync.cloudswitch.bean.GetSyncSwitchResult
import com.heytap.cloudkit.libsync.cloudswitch.bean.SwitchState
import com.heytap.cloudkit.libsync.ext.CloudSyncManager
import com.heytap.cloudkit.libsync.service.CloudMetaDataServerCount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class SyncManager(
    private val appContext: Application,
    private val syncConfig: SyncConfig,
    private val module: String,
    private val syncManagerData: SyncManagerData,
) {
    private var handler: SyncHandler? = null
    private var syncRunning: Boolean = false

    /**
     * On first use, this initialises the SDK with this instance's config and account agent, then
     * blocks until initSDK opens the shared latch. After that it is only a flag check.
     */
    private fun awaitInitialized() {
        if (!initialized) {
            initSDK(appContext, syncConfig, syncManagerData.getSyncAccount().getAccountAgent())
            initLatch.await()
        }
    }

    @Synchronized
    private fun releaseHandler(handler: SyncHandler) {
        SyncLogger.debug("SyncManager", "handler release to null handler:$handler")
        this.handler = null
        handler.removeCallbacksAndMessages(null)
        handler.looper.quit()
    }

    /**
     * Lazily creates the handler on a new "cloud_dalvetec" thread. It stays until its stop listener
     * releases it.
     */
    @Synchronized
    private fun getHandler(): SyncHandler {
        var current = handler
        if (current == null) {
            val handlerThread = HandlerThread("cloud_dalvetec")
            handlerThread.start()
            current = SyncHandler(
                handlerThread.looper,
                this,
                syncManagerData.getSyncAgent(),
                syncManagerData.getSyncAccount(),
                module,
                syncManagerData.getZones(),
                object : SyncHandler.StopListener {
                    override fun onStop(handler: SyncHandler) {
                        this@SyncManager.releaseHandler(handler)
                    }
                }
            )
            handler = current
        }
        return current.also {
            SyncLogger.debug("SyncManager", "getHandler handler = $it")
        }
    }

    fun closeSyncSwitch(): Boolean {
        awaitInitialized()
        val error = CloudSyncManager.getInstance().setSyncSwitch(SwitchState.CLOSE)
        // A null or failed result counts as false.
        return error != null && error.isSuccess()
    }

    fun hasDirtyData(): Boolean {
        val hasDirty = syncManagerData.getSyncAgent().hasDirtyData()
        SyncLogger.debug("SyncManager", "hasDirty module = $module;hasDirty = $hasDirty")
        return hasDirty
    }

    // Returns 1 if the server has data, 0 if not, -1 if unknown or timed out.
    fun hasServerData(module: String, name: String, zoneType: Int, timeoutMs: Long): Int {
        // The work runs on the IO dispatcher, and the caller waits on the latch for at most
        // timeoutMs. On timeout, the current value is returned, which is still -1 unless already
        // set, while the coroutine keeps running.
        var result = -1
        val latch = CountDownLatch(1)
        GlobalScope.launch(Dispatchers.IO) {
            var started = false
            runCatching {
                awaitInitialized()
                started = CloudSyncManagerHelper.acquire()
                if (started) {
                    val countResult: CloudMetaDataServerCount? =
                        CloudSyncManager.getInstance().getMetaDataServerCount(module, name, zoneType)
                    if (countResult != null) {
                        if (countResult.getError().isSuccess()) {
                            // For example, a server count of 5 gives 1 and a count of 0 gives 0;
                            // an error response or a null result leaves -1.
                            result = if (countResult.getMetadataServerCount() > 0L) 1 else 0
                        } else {
                            SyncLogger.debug(
                                "SyncManager",
                                "hasServerData errorMsg: ${countResult.getError().getErrorMsg()}"
                            )
                        }
                    }
                } else {
                    SyncLogger.debug("SyncManager", "hasServerData isServiceAvailable false")
                }
            }.onFailure { throwable ->
                SyncLogger.debug("SyncManager", "hasServerData onFailure message:${throwable.message}")
            }
            // The hold is released whenever it was taken, even if the count query threw.
            if (started) {
                CloudSyncManagerHelper.release()
                SyncLogger.debug("SyncManager", "hasServerData stopCloudSyncService")
            }
            SyncLogger.debug("SyncManager", "hasServerData thread hasData: $result")
            latch.countDown()
        }
        latch.await(timeoutMs, TimeUnit.MILLISECONDS)
        SyncLogger.debug("SyncManager", "hasServerData hasData: $result")
        return result
    }

    fun isSyncSwitchOn(): Boolean {
        awaitInitialized()
        val switchResult = CloudSyncManager.getInstance().getSyncSwitchCompat()
        return isSwitchOpen(switchResult)
    }

    fun setSyncSwitch2(on: Boolean): Boolean {
        awaitInitialized()
        // true maps to OPEN_ALL and false to OPEN_ONLY_WIFI, so this never closes the switch. The
        // SDK's result is not checked, and true is returned.
        val state = if (on) SwitchState.OPEN_ALL else SwitchState.OPEN_ONLY_WIFI
        CloudSyncManager.getInstance().setSyncSwitch(state)
        return true
    }

    @Synchronized
    fun startSync(accountId: String, requestSource: SyncRequestSource) {
        awaitInitialized()
        val syncHandler = getHandler()
        // false means the handler could not acquire the service, so the handler is discarded
        // instead of being kept idle.
        if (syncHandler.startSync(accountId, requestSource)) {
            syncRunning = true
        } else {
            releaseHandler(syncHandler)
        }
    }

    @Synchronized
    fun stopSync(clear: Boolean, opened: Boolean, enabled: Boolean) {
        awaitInitialized()
        val syncHandler = getHandler()
        // On success, syncRunning is cleared and the handler stays until its stop task reports
        // back through the StopListener.
        if (syncHandler.stopSync(clear, opened, enabled)) {
            syncRunning = false
        } else {
            releaseHandler(syncHandler)
        }
    }

    companion object {
        /**
         * Shared by every SyncManager: the first initSDK call wins, and the latch opens once and
         * stays open.
         */
        private var initialized = false
        private var logEnabled = false
        private val initLatch: CountDownLatch = CountDownLatch(1)

        fun isLogEnabled(): Boolean {
            return logEnabled
        }

        @Synchronized
        fun initSDK(appContext: Application, syncConfig: SyncConfig, accountAgent: AccountAgent2) {
            // Later calls return at once, so the SDK keeps the config, account agent and log
            // setting from the first call.
            if (initialized) {
                return
            }
            val env = if (syncConfig.isTest()) CloudEnv.TEST1 else CloudEnv.RELEASE
            // setLogEnabled changes the SDK console level only if it is called before the first
            // initSDK.
            val level = if (isLogEnabled()) CloudLogLevel.LEVEL_DEBUG else CloudLogLevel.LEVEL_NONE
            SyncLogger.debug("SyncManager", "initSDK cloudEnv = $env")
            SyncLogger.debug("SyncManager", "initSDK logLevel = $level")
            SyncLogger.debug("SyncManager", "initSDK host = ${syncConfig.getHost()}")

            val builder = CloudConfig.Builder(appContext)
                .setAppId(syncConfig.getAppId())
                .setAppPkgId(syncConfig.getAppPkgId())
                .setAppKey(syncConfig.getAppKey())
                .setAppSecretKey(syncConfig.getAppSecretKey())
                .setHost(syncConfig.getHost())
                .setCloudSupportRegionList(syncConfig.getCloudSupportRegionList())
                .setConsoleLogLevel(level)
                .setEnv(env)
                .setParallelFileCount(syncConfig.getParallelFileCount())
                .setParallelSliceCount(syncConfig.getParallelSliceCount())
                .setMaxWaitFileCount(syncConfig.getMaxWaitFileCount())
                .setRepeatFileInOneDayConfig(syncConfig.getRepeatFileInOneDayConfig())
                .setFileExpiredDay(syncConfig.getFileExpiredDay())
                .setMinAvailableLocalSpace(syncConfig.getMinAvailableLocalSpace())
                .setEnableHttp(syncConfig.isEnableHttp())

            CloudSyncManager.getInstance().init(builder.build(), accountAgent)
            initialized = true
            initLatch.countDown()
        }

        /**
         * Open means the request succeeded and the state is OPEN_ALL or OPEN_ONLY_WIFI. A failed
         * request reads as closed whatever its state.
         */
        fun isSwitchOpen(syncSwitch: GetSyncSwitchResult): Boolean =
            syncSwitch.aldaTorError.isSuccess() &&
                (syncSwitch.switchState == SwitchState.OPEN_ALL.state ||
                    syncSwitch.switchState == SwitchState.OPEN_ONLY_WIFI.state)

        fun setLogEnabled(enabled: Boolean) {
            logEnabled = enabled
        }
    }
}
