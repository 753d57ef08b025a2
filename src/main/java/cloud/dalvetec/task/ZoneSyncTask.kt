/*
 * Syncs the zones held in syncProgressData.remainSyncZones one after another, blocking on the
 * thread that calls run. run takes the first zone; startSync and startZoneSync check whether to go
 * on and delete remote data through the agent. recoverMetaData then pulls metadata page by page,
 * after which processPendingRecords and backupMetaData upload local records in batches, and
 * continueAfterZone chooses the next zone. Each asynchronous cloud call is made blocking with a
 * one-shot latch that waits up to 180 s. cancellationSignal and wakeLatch are shared by all steps,
 * so cancel() from another thread both flags the task and cuts short any sleep.
 */
package cloud.dalvetec.task

import android.os.CancellationSignal
import app.agent.SyncAccount
import app.agent.SyncAgent
import app.agent.SyncLogger
import app.agent.SyncManager
import app.agent.SyncRequestSource
import app.result.BackupResult
import app.result.RecoveryResult
import app.result.SyncProgressData
import app.result.Zone
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpStatusCode.BizFocusServerCode
import com.heytap.cloudkit.libcommon.netrequest.error.CloudBizError
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError
import com.heytap.cloudkit.libsync.ext.CloudSyncManager
import com.heytap.cloudkit.libsync.ext.ICloudBackupMetaData
import com.heytap.cloudkit.libsync.ext.ICloudRecoveryMetaData
import com.heytap.cloudkit.libsync.metadata.helper.CloudBackupRequestSource
import com.heytap.cloudkit.libsync.metadata.helper.CloudRecoveryRequestSource
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseError
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseRecord
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord
import com.heytap.cloudkit.libsync.service.CloudDataType
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * syncProgressData supplies the module, the accountId captured for the request, the request source
 * and the mutable list of zones that this task drains.
 */
class ZoneSyncTask(
    private val syncAgent: SyncAgent,
    private val syncAccount: SyncAccount,
    private val syncProgressData: SyncProgressData,
    private val endListener: ZoneSyncListener,
) : Runnable {
    /**
     * endSync calls this only while the task has not been cancelled, so a cancelled task ends
     * without a callback.
     */
    interface ZoneSyncListener {
        fun onZoneSyncEnd(task: ZoneSyncTask)
    }

    /**
     * Removes and returns the head of the shared list, so each zone is handed out once; returns
     * null on an empty list.
     */
    private fun pollSyncZone(syncZones: MutableList<Zone>): Zone? {
        SyncLogger.debug("SyncProgress", "getCurrentSyncZone syncZones size = ${syncZones.size}")
        return if (syncZones.isNotEmpty()) {
            syncZones.removeAt(0)
        } else null
    }

    /**
     * Passed into every agent call so long-running agent work can observe cancel().
     */
    private val cancellationSignal = CancellationSignal()
    /**
     * Count of 1 that is never re-armed, used as an interruptible sleep: timed awaits return at
     * their timeout, and once cancel() counts it down every later await returns at once.
     */
    private val wakeLatch = CountDownLatch(1)
    /**
     * Synchronized together with cancel so a caller reads the flag under the same lock that sets
     * it.
     */
    @Synchronized
    fun isCancelled(): Boolean = cancellationSignal.isCanceled

    /**
     * Meant to be called from another thread; counting down wakeLatch wakes any retry or backoff
     * wait, and the following isCanceled checks then stop the flow.
     */
    @Synchronized
    fun cancel() {
        cancellationSignal.cancel()
        //同时唤醒在 wakeLatch 上等待的线程
        wakeLatch.countDown()
    }

    /**
     * Only the first zone is started here; later zones are reached through continueAfterZone. With
     * an empty list nothing runs and the listener is not called.
     */
    override fun run() {
        SyncLogger.debug("SyncProgress", "SyncProgress run")
        val zone = pollSyncZone(syncProgressData.remainSyncZones)
        zone?.apply {
            startSync(this)
        }
    }

    /**
     * True when the cached account name is missing or differs from the id recorded when the sync
     * was requested, e.g. "a" cached vs "b" requested gives true.
     */
    private fun isAccountChanged(accountId: String): Boolean {
        var isChange = false
        val cacheAccountId = syncAccount.getAccountName()
        if (cacheAccountId == null || accountId != cacheAccountId) {
            SyncLogger.debug("SyncProgress", "isAccountChanged accountId change")
            isChange = true
        }
        return isChange
    }

    /**
     * Hands the signal to the agent, then waits out any agent backoff and checks the sync switch;
     * both stop paths end with a null zone because no zone work has begun yet.
     */
    private fun startSync(zone: Zone) {
        SyncLogger.debug("SyncProgress", "startSync")
        syncAgent.cancel(cancellationSignal)
        val needStop = waitForRetryOrStop()
        if (needStop) {
            SyncLogger.debug("SyncProgress", "startSync need stop")
            endSync(null)
            return
        }
        val switchResult = SyncManager.isSwitchOpen(CloudSyncManager.getInstance().syncSwitchCompat)
        if (!switchResult) {
            SyncLogger.debug("SyncProgress", "startSync sync closed")
            endSync(null)
            return
        }

        startZoneSync(zone)
    }

    /**
     * Decides on a retry and also performs the wait before it. Invalid-token or not-logged-in
     * errors get one retry after up to 60 s if the account is unchanged. Rate-limit errors get up
     * to 3 retries after delayRetryTime. Other FAIL errors get 3 retries after 60 s. NETWORK
     * errors get 3 retries only while syncAgent.isCancelled() is true. Everything else is not
     * retried. For example, retryTimes 0, 1 and 2 may retry, and 3 never does.
     */
    private fun shouldRetry(error: AldaTorError, retryTimes: Int): Boolean {
        var resetRetry = true
        SyncLogger.debug("SyncProgress", "checkNeedRetry error.bizErrorCode = ${error.bizErrorCode}")
        if (error.bizErrorCode == CloudBizError.FAIL.code) {
            SyncLogger.debug("SyncProgress", "checkNeedRetry error.subServerErrorCode = ${error.subServerErrorCode}")
            if (error.subServerErrorCode == BizFocusServerCode.HTTP_INVALID_USER_TOKEN || error.subServerErrorCode == BizFocusServerCode.HTTP_CLIENT_NOT_LOGIN_IN) {
                //403场景根据请求前后账号是否有变做处理
                val accountChanged = isAccountChanged(syncProgressData.accountId)
                SyncLogger.debug("SyncProgress", "checkNeedRetry isAccountChanged = $accountChanged")
                // retryTimes < 1 means only the first such failure is retried.
                if (!accountChanged && retryTimes < 1) {
                    wakeLatch.await(60 * 1000, TimeUnit.MILLISECONDS)
                } else {
                    resetRetry = false
                }
            } else if ((error.subServerErrorCode == BizFocusServerCode.HTTP_REQUEST_TOO_FREQUENT || error.subServerErrorCode == BizFocusServerCode.HTTP_SERVER_LIMIT_DURATION) && retryTimes < 3) {
                //添加429错误码限流延时重试机制，最多不超过3次
                if (error.delayRetryTime > 0) {
                    // Waits delayRetryTime milliseconds; a zero or negative delay retries at once
                    // with no wait.
                    wakeLatch.await(error.delayRetryTime, TimeUnit.MILLISECONDS)
                }
            } else if (retryTimes < 3) {
                //其他情况不区分错误码，都重试3次
                wakeLatch.await(60 * 1000, TimeUnit.MILLISECONDS)
            } else {
                resetRetry = false
            }
        } else if (error.bizErrorCode == CloudBizError.NETWORK.code && retryTimes < 3) {
            // For network errors the retry depends entirely on what syncAgent.isCancelled()
            // returns.
            val needRetryNetworkError = syncAgent.isCancelled()
            SyncLogger.debug("SyncProgress", "checkNeedRetry needRetryNetworkError = $needRetryNetworkError")
            if (needRetryNetworkError) {
                wakeLatch.await(60 * 1000, TimeUnit.MILLISECONDS)
            } else {
                resetRetry = false
            }
        } else {
            resetRetry = false
        }
        SyncLogger.debug("SyncProgress", "checkNeedRetry retryTimes = $retryTimes;needRetry = $resetRetry")
        // Read after the wait, so a cancel that arrives during the sleep suppresses the retry even
        // when resetRetry is true.
        val isCanceled = cancellationSignal.isCanceled
        if (isCanceled) {
            SyncLogger.debug("SyncProgress", "checkNeedRetry isCanceled")
        }
        return !isCanceled && resetRetry
    }

    /**
     * A failed or cancelled remote delete ends the whole task with a null zone. Otherwise recovery
     * starts from the first page with retry count 0 and isFirstRecovery true.
     */
    private fun startZoneSync(zone: Zone) {
        val success = syncAgent.deleteRemote(zone.name, zone.recordType, cancellationSignal)
        if (!success || cancellationSignal.isCanceled) {
            endSync(null)
            SyncLogger.debug("SyncProgress", "startZoneSync prepareStart = $success")
            return
        }
        recoverMetaData(zone, 0, true)
    }

    /**
     * Returns false, meaning proceed, as soon as the agent reports a timestamp of 0 or less. A
     * positive timestamp is slept for in milliseconds on wakeLatch, and a cancel during that sleep
     * returns true. If all three rounds report a positive value the result is also true. Example:
     * 500 then 0 waits about 500 ms and proceeds, while 500, 500, 500 waits about 1.5 s and stops.
     */
    private fun waitForRetryOrStop(): Boolean {
        for (i in 0..2) {
            val timestamp = syncAgent.getSyncTimestamp()
            if (timestamp <= 0) {
                return false
            }

            wakeLatch.await(timestamp, TimeUnit.MILLISECONDS)
            val needStop = cancellationSignal.isCanceled
            if (needStop) {
                return true
            }
        }
        return true
    }

    /**
     * Fetches one page of remote metadata. The callback stores its result or error in the locals
     * below and releases the latch, so this thread can read them after the wait.
     */
    private fun recoverMetaData(zone: Zone, retryTimes: Int, isFirstRecovery: Boolean) {
        val needStop = waitForRetryOrStop()
        if (needStop) {
            SyncLogger.debug("SyncProgress", "recoveryMetaData need stop")
            endSync(zone)
            return
        }
        val source = toRecoverySource(syncProgressData.requestSource)
        // A new latch for each request, because the callback counts it down exactly once.
        val latch = CountDownLatch(1)
        var recoveryResult: RecoveryResult? = null
        var recoveryError: AldaTorError? = null
        var recoveryDataType: CloudDataType? = null
        CloudSyncManager.getInstance().startRecoveryMetaData(
            syncProgressData.module,
            zone.name,
            source,
            zone.recordType,
            object : ICloudRecoveryMetaData {
                override fun onError(cloudDataType: CloudDataType, error: AldaTorError) {
                    SyncLogger.error(
                        "SyncProgress",
                        "startRecoveryMetaData onError cloudDataType: $cloudDataType, error: $error"
                    )
                    recoveryError = error
                    recoveryDataType = cloudDataType
                    latch.countDown()
                }

                override fun onSuccess(
                    cloudDataType: CloudDataType?,
                    list: List<CloudMetaDataRecord>?,
                    hasMoreData: Boolean,
                    totalCount: Long,
                    remainCount: Long
                ) {
                    SyncLogger.debug(
                        "SyncProgress",
                        "startRecoveryMetaData onSuccess cloudDataType: " +
                                "$cloudDataType, hasMoreData: $hasMoreData, totalCount:" +
                                "$totalCount, remainCount:$remainCount"
                    )
                    recoveryResult = RecoveryResult(
                        cloudDataType,
                        list,
                        hasMoreData,
                        totalCount,
                        remainCount
                    )
                    recoveryDataType = cloudDataType
                    latch.countDown()
                }
            }
        )

        SyncLogger.debug("SyncProgress", "recoveryMetaData requestSource: $source;zone: ${zone.name}")
        // After a 180 s timeout with no callback, both result and error are still null, which
        // routes to handleRecoveryError and ends the zone.
        latch.await(180_000, TimeUnit.MILLISECONDS)
        recoveryResult?.let {
            handleRecoveryResult(zone, it, isFirstRecovery)
            if (cancellationSignal.isCanceled) {
                endSync(zone)
                return
            }
            // More pages repeat the recovery with retry count reset to 0 and isFirstRecovery
            // false; once the last page is done the flow switches to uploading local records.
            if (it.hasMoreData) {
                recoverMetaData(zone, 0, false)
            } else {
                processPendingRecords(zone)
            }
        } ?: handleRecoveryError(zone, recoveryError, recoveryDataType, retryTimes)
    }

    /**
     * Uploads one batch filled by processPendingRecords; hasMore is the agent's answer on whether
     * further local records remain after this batch.
     */
    private fun backupMetaData(zone: Zone, list: ArrayList<CloudMetaDataRecord>, retryTimes: Int, hasMore: Boolean) {
        SyncLogger.debug("SyncProgress", "backupMetaData hasMore: $hasMore, list size: ${list.size}")
        val needStop = waitForRetryOrStop()
        if (needStop) {
            SyncLogger.debug("SyncProgress", "backupMetaData need stop")
            endSync(zone)
            return
        }
        // An empty batch skips the cloud call and goes straight to the per-zone wrap-up.
        if (list.isEmpty()) {
            SyncLogger.debug("SyncProgress", "backupMetaData prepared is empty")
            continueAfterZone(zone)
            return
        }

        val source = toBackupSource(syncProgressData.requestSource)
        // Same one-shot latch pattern as recovery: the callback stores the outcome and releases
        // the waiting thread.
        val latch = CountDownLatch(1)
        var backupResult: BackupResult? = null
        var backupDataType: CloudDataType? = null
        var backupError: AldaTorError? = null

        CloudSyncManager.getInstance().startBackupMetaData(
            syncProgressData.module,
            zone.name,
            source,
            zone.recordType,
            list,
            object : ICloudBackupMetaData {
                override fun onError(cloudDataType: CloudDataType, error: AldaTorError) {
                    SyncLogger.error(
                        "SyncProgress",
                        "commitMetaDataList - onError."
                    )
                    backupError = error
                    backupDataType = cloudDataType
                    latch.countDown()
                }

                override fun onSuccess(
                    cloudDataType: CloudDataType,
                    successData: List<CloudBackupResponseRecord>,
                    errorData: List<CloudBackupResponseError>
                ) {
                    SyncLogger.debug(
                        "SyncProgress",
                        "commitMetaDataList - onSuccess."
                    )
                    backupResult = BackupResult(
                        cloudDataType,
                        hasMore,
                        successData,
                        errorData
                    )
                    backupDataType = cloudDataType
                    latch.countDown()
                }
            })
        SyncLogger.debug("SyncProgress", "backupMetaData startBackupMetaData requestSource: $source")
        // A timeout leaves backupResult and backupError null, which handleBackupError treats as an
        // end of the zone.
        latch.await(180_000, TimeUnit.MILLISECONDS)
        backupResult?.let {
            handleBackupResult(zone, it)
            if (cancellationSignal.isCanceled) {
                endSync(zone)
                return
            }
            // Keeps gathering and sending batches while the agent reports more pending records.
            if (hasMore) {
                processPendingRecords(zone)
            } else {
                continueAfterZone(zone)
            }
        } ?: handleBackupError(zone, backupError, backupDataType, list, hasMore, retryTimes)
    }

    /**
     * The agent fills the empty list in place and returns whether more records are pending; the
     * list is then passed on as the batch to send.
     */
    private fun processPendingRecords(zone: Zone) {
        val list = arrayListOf<CloudMetaDataRecord>()
        val hasMore = syncAgent.uploadMetaData(list, cancellationSignal, zone.name, zone.recordType, true)
        if (cancellationSignal.isCanceled) {
            endSync(zone)
            return
        }
        backupMetaData(zone, list, 0, hasMore)
    }

    /**
     * If the agent reports no local data for the zone, the same zone runs again from the remote
     * delete. Otherwise the next zone is taken, and the task ends when none remain.
     */
    private fun continueAfterZone(zone: Zone) {
        if (!syncAgent.hasLocalData(zone.name)) {
            startZoneSync(zone)
            return
        }

        val pollSyncZone = pollSyncZone(syncProgressData.remainSyncZones)
        if (pollSyncZone == null) {
            endSync(null)
        } else {
            startZoneSync(pollSyncZone)
        }
    }

    /**
     * Shared exit for normal completion and every stop path. The agent is reset each time, but the
     * listener is told only when the task was not cancelled.
     */
    private fun endSync(zone: Zone?) {
        SyncLogger.debug("SyncProgress", "endSync zone: $zone")
        zone?.let {
            syncAgent.hasLocalData(it.name)
        }
        syncAgent.reset()
        if (!isCancelled()) {
            SyncLogger.debug("SyncProgress", "endSync not stop")
            endListener.onZoneSyncEnd(this)
        }
    }

    /**
     * Every path reports completeRecoveryMetaData once. Cancellation reports failure with version
     * -1. An exception from downloadData reports failure and is rethrown. Otherwise success is
     * versionCode != -1, e.g. 42 reports true with 42 and -1 reports false with -1.
     */
    private fun handleRecoveryResult(zone: Zone, recoveryResult: RecoveryResult, isFirstRecovery: Boolean) {
        SyncLogger.debug("SyncProgress", "doRecoveryResult zone:$zone;size:${recoveryResult?.data?.size}")
        if (cancellationSignal.isCanceled) {
            CloudSyncManager.getInstance().completeRecoveryMetaData(
                syncProgressData.module, zone.name, false,
                CloudDataType.PRIVATE, -1
            )
            return
        }

        val versionCode = try {
            syncAgent.downloadData(recoveryResult, cancellationSignal, zone.name, zone.recordType, isFirstRecovery)
        } catch (e: Throwable) {
            CloudSyncManager.getInstance().completeRecoveryMetaData(
                syncProgressData.module, zone.name, false,
                CloudDataType.PRIVATE, -1
            )
            // The exception propagates out through recoverMetaData up to run after the failure has
            // been reported.
            throw e
        }
        CloudSyncManager.getInstance().completeRecoveryMetaData(
            syncProgressData.module, zone.name,
            versionCode != -1L, CloudDataType.PRIVATE, versionCode
        )
    }

    /**
     * Hands the backup response to the agent for file upload; the caller checks cancellation right
     * after this returns.
     */
    private fun handleBackupResult(zone: Zone, backupResult: BackupResult) {
        SyncLogger.debug("SyncProgress", "doBackupResult")
        if (cancellationSignal.isCanceled) {
            return
        }

        val uploadFile = syncAgent.uploadFile(backupResult, cancellationSignal, zone.name, zone.recordType)
        SyncLogger.debug("SyncProgress", "updateSuccessRawContactsSyncState: $uploadFile")
    }

    /**
     * A null error means the wait timed out, and the zone just ends. With a retry the page is
     * fetched again with retryTimes + 1 and isFirstRecovery false. Otherwise the error is passed
     * to the agent, unless a cancel arrived during shouldRetry's wait.
     */
    private fun handleRecoveryError(zone: Zone, recoveryError: AldaTorError?, cloudDataType: CloudDataType?, retryTimes: Int) {
        SyncLogger.debug("SyncProgress", "doRecoveryError")
        if (cancellationSignal.isCanceled) {
            endSync(zone)
            return
        }
        if (recoveryError!= null) {
            val checkNeedRetry = shouldRetry(recoveryError, retryTimes)
            if (checkNeedRetry) {
                recoverMetaData(zone, retryTimes + 1, false)
            } else {
                if (!cancellationSignal.isCanceled) {
                    syncAgent.onError(cloudDataType, recoveryError, cancellationSignal, zone.name, zone.recordType)
                }
                SyncLogger.debug("SyncProgress", "doRecoveryError but checkNeedRetry is false")
                endSync(zone)
            }
        } else {
            SyncLogger.debug("SyncProgress", "doRecoveryError but recoveryError is null")
            endSync(zone)
        }
    }

    /**
     * A retry resends the same batch with the same hasMore flag and retryTimes + 1. A final
     * failure is reported through the agent's onResult, unless cancelled, before the zone ends.
     */
    private fun handleBackupError(
        zone: Zone,
        backUpError: AldaTorError?,
        cloudDataType: CloudDataType?,
        list: ArrayList<CloudMetaDataRecord>,
        hasMore: Boolean,
        retryTimes: Int,
    ) {
        SyncLogger.debug("SyncProgress", "doBackupError")
        if (cancellationSignal.isCanceled) {
            endSync(zone)
            return
        }
        if (backUpError != null) {
            val checkNeedRetry = shouldRetry(backUpError, retryTimes)
            if (checkNeedRetry) {
                backupMetaData(zone, list, retryTimes + 1, hasMore)
            } else {
                if (!cancellationSignal.isCanceled) {
                    syncAgent.onResult(cloudDataType, backUpError, cancellationSignal, zone.name, zone.recordType)
                }
                SyncLogger.debug("SyncProgress", "doBackupError but checkNeedRetry is false")
                endSync(zone)
            }
        } else {
            SyncLogger.debug("SyncProgress", "doBackupError but recoveryError is null")
            endSync(zone)
        }
    }

    /**
     * OPEN and LOGIN both count as manual; any source not listed maps to OTHERS.
     */
    private fun toRecoverySource(requestSource: SyncRequestSource): CloudRecoveryRequestSource {
        return when (requestSource) {
            SyncRequestSource.START_APP -> CloudRecoveryRequestSource.START_APP
            SyncRequestSource.PUSH -> CloudRecoveryRequestSource.PUSH
            SyncRequestSource.OPEN,
            SyncRequestSource.LOGIN -> CloudRecoveryRequestSource.MANUAL
            else -> CloudRecoveryRequestSource.OTHERS
        }
    }

    /**
     * Unlike recovery, START_APP and PUSH fall into OTHERS here, and only DATA_CHANGE keeps its
     * own backup source.
     */
    private fun toBackupSource(requestSource: SyncRequestSource): CloudBackupRequestSource {
        return when (requestSource) {
            SyncRequestSource.OPEN,
            SyncRequestSource.LOGIN -> CloudBackupRequestSource.MANUAL
            SyncRequestSource.DATA_CHANGE -> CloudBackupRequestSource.DATA_CHANGE
            else -> CloudBackupRequestSource.OTHERS
        }
    }

    companion object
}
