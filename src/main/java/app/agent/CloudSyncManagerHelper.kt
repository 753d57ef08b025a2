/*
 * Counts callers holding the cloud sync service. acquire starts the service only when it is
 * unavailable, and it counts a caller only when the service is running. release stops the service
 * once the count falls back to zero. Both methods lock on the object, so the count and the start
 * and stop calls stay in step across threads.
 */
package app.agent

import com.heytap.cloudkit.libsync.ext.CloudSyncManager

// Reference-counts users of the cloud sync service; the service is stopped when the last user releases it.
object CloudSyncManagerHelper {
    private var syncUsageCount = 0

    @Synchronized
    fun acquire(): Boolean =
        if (!CloudSyncManager.getInstance().isServiceAvailable) {
            val started = CloudSyncManager.getInstance().startCloudSyncService()
            if (started) {
                syncUsageCount++
            }
            started
        } else {
            syncUsageCount++
            true
        }

    @Synchronized
    fun release() {
        if (syncUsageCount > 0) {
            syncUsageCount--
            if (syncUsageCount == 0) {
                CloudSyncManager.getInstance().stopCloudSyncService()
            }
        } else {
            // A release without a matching acquire only logs, so the count never goes below zero.
            SyncLogger.error("CloudSyncManagerHelper", "stopCloudSyncService stop times is more than start")
        }
    }
}
