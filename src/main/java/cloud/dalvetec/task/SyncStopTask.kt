/*
 * Runnable that tears down sync for one module. When clearUserData is set it first resets the sync
 * state to DEFAULT and clears user data. When notifyAgent is set it passes resetSyncState to the
 * agent's network-restricted setting. It then clears the stored version of each given zone for the
 * module and signals endListener last.
 */
package cloud.dalvetec.task

import app.agent.SyncAgent
import app.agent.SyncLogger
import app.result.Zone
import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudSyncState
import com.heytap.cloudkit.libsync.ext.CloudSyncManager

class SyncStopTask(
    private val module: String,
    private val syncAgent: SyncAgent,
    private val zones: List<Zone>,
    private val clearUserData: Boolean,
    private val resetSyncState: Boolean,
    private val notifyAgent: Boolean,
    private val endListener: StopListener,
) : Runnable {
    /**
     * Called once at the end of run, after every zone's version has been cleared; an empty zone
     * list still triggers it.
     */
    interface StopListener {
        fun onStopped()
    }

    override fun run() {
        SyncLogger.debug("SyncHandler", "stop sync")
        if (clearUserData) {
            CloudSyncManager.getInstance().setSyncState(CloudSyncState.DEFAULT)
            CloudSyncManager.getInstance().clearUserDataOnLogout()
        }
        if (notifyAgent) {
            syncAgent.setNetworkRestricted(resetSyncState)
        }
        zones.forEach {
            CloudSyncManager.getInstance().clearSysVersion(module, it.name)
            SyncLogger.debug(
                "SyncHandler",
                "StopEndListener clearSysVersion module:$module;zone:${it.name}"
            )
        }

        endListener.onStopped()
    }
}
