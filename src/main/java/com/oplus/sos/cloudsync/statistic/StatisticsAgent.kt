/*
 * Records cloud-sync statistics from the SyncAgent and SyncListener callbacks it implements. Most
 * callbacks send a step straight to StatisticsUtils.trackSyncStep and append a message to an
 * in-memory log. setValue, uploadFile and the error callbacks also fill key sets, record-ID sets
 * and an error flag. setRequestSource or setSyncFlags opens the log. reset and setSyncFlags pass
 * the log and sets to StatisticsUtils.buildSyncParams, send the result with trackSyncResult, then
 * clear everything. All shared state is guarded by the instance monitor, so callbacks may arrive
 * on different threads.
 */
package com.oplus.sos.cloudsync.statistic

import android.content.Context
import android.os.CancellationSignal
import app.agent.SyncAgent
import app.agent.SyncRequestSource
import app.result.BackupResult
import app.result.RecoveryResult
import cloudsync.StatisticsUtils
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord
import com.heytap.cloudkit.libsync.service.CloudDataType
import listener.SyncListener

class StatisticsAgent(private val context: Context) : SyncAgent, SyncListener {

    /**
     * Keys from setValue, split by its isCloud flag, and a key set twice counts once. These sets
     * fill even while no log is open, and only clearSets empties them.
     */
    private val localKeys = HashSet<String>()
    private val cloudKeys = HashSet<String>()
    /**
     * Entries take the form "zone sysRecordId", so zone "z1" and record "42" give "z1 42", and one
     * ID seen in two zones is kept twice.
     */
    private val successRecordIds = HashSet<String>()
    private val errorRecordIds = HashSet<String>()
    /**
     * Set by onError or onResult and stays true until clearSets, so one failure marks the whole
     * report.
     */
    private var hasError = false
    /**
     * Null while no log is open. appendLog then drops messages and buildReport returns null, so
     * nothing is reported.
     */
    private var logEntries: ArrayList<String>? = null

    /**
     * Not synchronized itself. resetLog and cancel call it while holding the lock.
     */
    private fun clearSets() {
        localKeys.clear()
        cloudKeys.clear()
        successRecordIds.clear()
        errorRecordIds.clear()
        hasError = false
    }

    @Synchronized
    private fun appendLog(message: String) {
        logEntries?.add(message)
    }

    private fun flushReport() {
        val data = buildReport()
        if (data != null) {
            StatisticsUtils.trackSyncResult(context, data)
        }
        // Runs even when no report was built, leaving the log closed until setRequestSource or
        // setSyncFlags opens it again.
        resetLog()
    }

    @Synchronized
    private fun addSuccessRecord(recordId: String) {
        successRecordIds.add(recordId)
    }

    @Synchronized
    private fun addErrorRecord(recordId: String) {
        errorRecordIds.add(recordId)
    }

    @Synchronized
    private fun addLocalKey(key: String) {
        localKeys.add(key)
    }

    @Synchronized
    private fun addCloudKey(key: String) {
        cloudKeys.add(key)
    }

    @Synchronized
    private fun buildReport(): Map<String, String>? {
        val entries = logEntries ?: return null
        return StatisticsUtils.buildSyncParams(
            entries,
            localKeys,
            cloudKeys,
            successRecordIds,
            errorRecordIds,
            hasError
        )
    }

    @Synchronized
    private fun resetLog() {
        clearSets()
        logEntries = null
    }

    @Synchronized
    private fun initLog() {
        // An open log is kept, so a second setRequestSource adds to the same session instead of
        // dropping its earlier entries.
        logEntries = logEntries ?: ArrayList()
    }

    override fun cancel(cancel: CancellationSignal) {
        StatisticsUtils.trackSyncStep(context, "onSyncStart")
        // Clears the counters and error flag but keeps the log, so the onSyncStart message joins
        // the same report.
        synchronized(this) { clearSets() }
        appendLog("onSyncStart")
    }

    override fun setSyncFlags(logout: Boolean, clearData: Boolean, clearSyncData: Boolean) {
        StatisticsUtils.trackSyncStep(context, "stopSync success")
        initLog()
        appendLog("stopSync: logOut:$logout;clearData:$clearData;clearSyncData:$clearSyncData")
        // The log is flushed right after being opened, so a report goes out here even without an
        // earlier setRequestSource.
        flushReport()
    }

    override fun setNetworkRestricted(restricted: Boolean) {
        StatisticsUtils.trackSyncStep(context, "onReleaseSync")
    }

    override fun setRequestSource(requestSource: SyncRequestSource) {
        StatisticsUtils.trackSyncStep(context, "startSync success")
        initLog()
        appendLog("startSync: $requestSource")
    }

    /**
     * Fixed answers: not cancelled, no dirty data, timestamp 0.
     */
    override fun isCancelled(): Boolean {
        return false
    }

    override fun hasDirtyData(): Boolean {
        return false
    }

    override fun getSyncTimestamp(): Long {
        return 0
    }

    override fun onError(
        type: CloudDataType?,
        error: AldaTorError,
        cancel: CancellationSignal,
        zone: String,
        retryTag: Int
    ) {
        synchronized(this) { hasError = true }
        StatisticsUtils.trackSyncStep(context, "onRecoveryError zone:$zone;error:$error")
        appendLog("onRecoveryError zone:$zone;error:$error")
    }

    override fun onResult(
        type: CloudDataType?,
        error: AldaTorError,
        cancel: CancellationSignal,
        zone: Any,
        recordType: Any
    ) {
        synchronized(this) { hasError = true }
        appendLog("onBackupError zone:$zone;error:$error")
        StatisticsUtils.trackSyncStep(context, "onBackupError zone:$zone;error:$error")
    }

    override fun setValue(key: String, value: String, isCloud: Boolean) {
        // Only the key is logged, and the value is not used.
        appendLog("setValue key:$key")
        if (isCloud) {
            addCloudKey(key)
        } else {
            addLocalKey(key)
        }
    }

    override fun reset() {
        StatisticsUtils.trackSyncStep(context, "onSyncEnd")
        appendLog("onSyncEnd")
        // Sends and clears the report only if a log is open. Otherwise this just resets the sets.
        flushReport()
    }

    override fun uploadFile(
        backupResult: BackupResult,
        cancel: CancellationSignal,
        zone: String,
        retryTag: Int
    ): Boolean {
        val successRecords = backupResult.successData
        StatisticsUtils.trackSyncStep(
            context,
            "onBackupResult zone:$zone;successData size:${successRecords?.size}"
        )
        // If successData is null the size prints as "null" and the loops below add nothing.
        appendLog("onBackupResult zone:$zone;successData size:${successRecords?.size}")

        successRecords?.forEach { record ->
            addSuccessRecord("$zone ${record.sysRecordId}")
        }
        backupResult.errorData?.forEach { error ->
            addErrorRecord("$zone ${error.sysRecordId}")
        }
        return false
    }

    override fun downloadData(
        recoveryResult: RecoveryResult,
        cancel: CancellationSignal,
        zone: String,
        retryTag: Int,
        allData: Boolean
    ): Long {
        StatisticsUtils.trackSyncStep(
            context,
            "onRecovery zone:$zone;size:${recoveryResult.data?.size}"
        )
        appendLog("onRecovery zone:$zone;size:${recoveryResult.data?.size}")
        return 0
    }

    override fun uploadMetaData(
        list: java.util.ArrayList<CloudMetaDataRecord>,
        cancel: CancellationSignal,
        zone: String,
        retryTag: Int,
        force: Boolean
    ): Boolean {
        appendLog("prepareBackupMetaData zone:$zone;size:${list.size}")
        StatisticsUtils.trackSyncStep(
            context,
            "prepareBackupMetaData zone:$zone;size:${list.size}"
        )
        // One extra log line per record, so long lists make long reports.
        list.forEach { record ->
            appendLog("updateValue ${record.sysRecordId}")
        }
        return false
    }

    override fun deleteRemote(
        zone: String,
        operationType: Int,
        cancel: CancellationSignal
    ): Boolean {
        StatisticsUtils.trackSyncStep(context, "onZoneSyncStart zone:$zone")
        appendLog("onZoneSyncStart zone:$zone")
        return false
    }

    override fun hasLocalData(zone: String): Boolean {
        appendLog("onZoneSyncEnd zone:$zone")
        StatisticsUtils.trackSyncStep(context, "onZoneSyncEnd zone:$zone")
        return true
    }
}
