/*
 * Runs one module's sync on its own handler thread. startSync and stopSync run under the shared
 * lock. Each takes a hold on the cloud sync service through CloudSyncManagerHelper, then posts a
 * ZoneSyncTask or a SyncStopTask to this handler's looper. Both tasks report back through inner
 * callbacks that lead to stopSyncInternal. That method releases the hold and notifies the
 * StopListener only if the reporting task is still the current one. syncProgress tracks that
 * current task, and stopSync sets it to null so that the stop task's null report matches.
 */
package app.agent

import android.os.Handler
import android.os.Looper
import app.result.SyncProgressData
import app.result.Zone
import cloud.dalvetec.task.SyncStopTask
import cloud.dalvetec.task.ZoneSyncTask
import com.heytap.cloudkit.libsync.ext.CloudSyncManager
import java.util.ArrayList

class SyncHandler(
    looper: Looper,
    private val lock: Any,
    private val syncAgent: SyncAgent,
    private val syncAccount: SyncAccount,
    private val module: String,
    private val zones: List<Zone>,
    private val stopListener: StopListener?
) : Handler(looper) {

    interface StopListener {
        fun onStop(handler: SyncHandler)
    }

    private var syncProgress: ZoneSyncTask? = null
    /**
     * True once this handler holds an acquire from CloudSyncManagerHelper; later starts and stops
     * reuse it instead of acquiring again.
     */
    private var started = false

    /**
     * Copies the zone list under the lock, so each posted task works on its own list.
     */
    private fun copyZones(): List<Zone> = synchronized(lock) {
        ArrayList<Zone>().also { copy ->
            copy.addAll(zones)
        }
    }

    /**
     * Two nulls count as unchanged; otherwise the check uses equals. So a finished task that was
     * replaced by a newer one counts as changed, and so does a stop report that arrives while a
     * sync task is current.
     */
    private fun isSyncProgressChanged(newSyncProgress: ZoneSyncTask?): Boolean =
        if (newSyncProgress == null && syncProgress == null) {
            false
        } else {
            newSyncProgress != syncProgress
        }

    // Posts the runnable, logging instead of throwing if posting fails.
    private fun postDelayedSafe(runnable: Runnable, delayMillis: Long) {
        runCatching { postDelayed(runnable, delayMillis) }.onFailure { throwable ->
            SyncLogger.error("SyncHandler", "sendMessage onFailure = $throwable")
        }
    }

    private fun startSyncInternal(accountName: String, requestSource: SyncRequestSource) {
        SyncLogger.debug("SyncHandler", "startSyncInternal requestSource = $requestSource;accountId = $accountName")
        if (!started) {
            started = CloudSyncManagerHelper.acquire()
        }
        if (!started) {
            SyncLogger.debug("SyncHandler", "startSyncInternal startServiceSuccess failed")
            return
        }
        val zoneListCopy = copyZones()
        // Clears anything already queued, so only the new task runs; the task is posted 200 ms
        // later.
        removeCallbacksAndMessages(null)
        val progressData = SyncProgressData(module, accountName, requestSource, zoneListCopy)
        val task = ZoneSyncTask(syncAgent, syncAccount, progressData, SyncProgressCallback())
        syncProgress = task
        postDelayedSafe(task, 200L)
    }

    private fun stopRecoveryTasks() {
        CloudSyncManager.getInstance().stopBackupMetaDataByModule(module)
        CloudSyncManager.getInstance().stopRecoveryMetaDataByModule(module)
        CloudSyncManager.getInstance().stopTransferFilesByModule(module, 1)
    }

    private fun stopSyncInternal(progress: ZoneSyncTask?) {
        synchronized(lock) {
            val changed = isSyncProgressChanged(progress)
            SyncLogger.info("SyncProgress", "stopSyncInternal isSyncProgressChanged = $changed")
            // Stale reports are ignored. For example, a task cancelled by a PUSH restart ends
            // after its replacement was stored, so it no longer matches syncProgress, and neither
            // release nor onStop happens.
            if (!changed) {
                SyncLogger.debug("SyncHandler", "stopSyncInternal startServiceSuccess = $started")
                if (started) {
                    CloudSyncManagerHelper.release()
                }
                stopListener?.onStop(this@SyncHandler)
            }
        }
    }

    fun startSync(accountId: String, requestSource: SyncRequestSource): Boolean = synchronized(lock) {
        val oldProgress = syncProgress
        syncAgent.setRequestSource(requestSource)
        SyncLogger.debug("SyncHandler", "startSync oldSyncProgress = $oldProgress;requestSource = $requestSource")
        // A running, uncancelled task is replaced only for PUSH requests. Any other source leaves
        // it running, and the call still returns started.
        if (oldProgress != null && !oldProgress.isCancelled()) {
            if (requestSource == SyncRequestSource.PUSH) {
                removeCallbacksAndMessages(null)
                oldProgress.cancel()
                startSyncInternal(accountId, requestSource)
            }
        } else {
            removeCallbacksAndMessages(null)
            startSyncInternal(accountId, requestSource)
        }
        started
    }

    fun stopSync(clear: Boolean, opened: Boolean, enabled: Boolean): Boolean = synchronized(lock) {
        SyncLogger.debug("SyncHandler", "stopSync")
        // Dropping the current task here lets the stop task's later report, which passes null,
        // match and trigger the release.
        syncProgress?.cancel()
        syncProgress = null
        syncAgent.setSyncFlags(clear, opened, enabled)
        // The stop path also needs a hold on the service. Without one, no module transfers are
        // stopped and false is returned.
        if (!started) {
            started = CloudSyncManagerHelper.acquire()
        }
        if (!started) {
            SyncLogger.debug("SyncHandler", "stopSync startServiceSuccess failed")
            return false
        }
        stopRecoveryTasks()
        removeCallbacksAndMessages(null)
        postDelayedSafe(
            SyncStopTask(module, syncAgent, copyZones(), clear, opened, enabled, StopCallback()),
            0L
        )
        true
    }

    private inner class StopCallback : SyncStopTask.StopListener {
        override fun onStopped() {
            stopSyncProgress(this@SyncHandler, null)
        }
    }

    private inner class SyncProgressCallback : ZoneSyncTask.ZoneSyncListener {
        override fun onZoneSyncEnd(syncProgress: ZoneSyncTask) {
            stopSyncProgress(this@SyncHandler, syncProgress)
        }
    }

    companion object {
        @JvmStatic
        private fun stopSyncProgress(handler: SyncHandler, progress: ZoneSyncTask?) {
            handler.stopSyncInternal(progress)
        }
    }
}
