/*
 * Fans each sync call out to the agents in list order and then hands the same arguments to the
 * statistics agent. Boolean answers from the list are merged with `or`, so a single true makes the
 * whole call true, while hasLocalData instead needs every agent to agree. downloadData adds up the
 * agents' counts. getSyncTimestamp and isCancelled return constants and never consult any agent.
 * The remaining methods only relay settings and events.
 */
package app.sync

import android.os.CancellationSignal
import app.agent.SyncAgent
import app.agent.SyncRequestSource
import app.result.BackupResult
import app.result.RecoveryResult
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord
import com.heytap.cloudkit.libsync.service.CloudDataType
import java.io.IOException

/**
 * Forwards every call to all agents in turn and then to the statistics agent;
 * the statistics agent's return values are ignored.
 */
class CompositeAgent(agentList: List<SyncAgent>,
                     statisticsAgent: SyncAgent) : SyncAgent {

    /**
     * With an empty list, the merged boolean calls return false, downloadData returns 0 and
     * hasLocalData returns true, but the statistics agent is still invoked.
     */
    private val agents: List<SyncAgent> = agentList
    private val statistics: SyncAgent = statisticsAgent

    override fun reset() {
        agents.forEach { it.reset() }
        statistics.reset()
    }

    /**
     * Always 0, whatever the agents hold.
     */
    override fun getSyncTimestamp(): Long {
        return 0
    }

    override fun hasDirtyData(): Boolean {
        var result = false
        agents.forEach {
            // Boolean `or` evaluates both sides, so every agent is asked even after an earlier one
            // answered true; for example, false, true, false yields true.
            result = it.hasDirtyData() or result
        }
        // Called only for its effects on the statistics agent; its answer never changes result.
        statistics.hasDirtyData()
        return result
    }

    override fun uploadFile(successData: BackupResult,
                            cancel: CancellationSignal,
                            zone: String,
                            dataSource: Int): Boolean {
        var result = false
        agents.forEach {
            result = it.uploadFile(successData, cancel, zone, dataSource) or result
        }
        // Receives the same successData object after all agents have used it.
        statistics.uploadFile(successData, cancel, zone, dataSource)
        return result
    }

    override fun uploadMetaData(list: java.util.ArrayList<CloudMetaDataRecord>,
                                cancel: CancellationSignal,
                                zone: String,
                                dataSource: Int,
                                isSyncPrivate: Boolean): Boolean {
        var result = false
        agents.forEach {
            result = it.uploadMetaData(list, cancel, zone, dataSource, isSyncPrivate) or result
        }
        statistics.uploadMetaData(list, cancel, zone, dataSource, isSyncPrivate)
        return result
    }

    override fun setRequestSource(requestSource: SyncRequestSource) {
        agents.forEach {
            it.setRequestSource(requestSource)
        }
        statistics.setRequestSource(requestSource)
    }

    override fun onError(cloudDataType: CloudDataType?,
                         error: AldaTorError,
                         cancel: CancellationSignal,
                         zone: String,
                         isSyncPrivate: Int) {
        agents.forEach {
            it.onError(cloudDataType, error, cancel, zone, isSyncPrivate)
        }
        statistics.onError(cloudDataType, error, cancel, zone, isSyncPrivate)
    }

    override fun setSyncFlags(localTime: Boolean, dataMigration: Boolean, syncRevoke: Boolean) {
        agents.forEach {
            it.setSyncFlags(localTime, dataMigration, syncRevoke)
        }
        statistics.setSyncFlags(localTime, dataMigration, syncRevoke)
    }

    /**
     * Always false; the agents' own cancellation state is not checked.
     */
    override fun isCancelled(): Boolean {
        return false
    }

    override fun cancel(cancel: CancellationSignal) {
        agents.forEach {
            it.cancel(cancel)
        }
        statistics.cancel(cancel)
    }

    override fun hasLocalData(zone: String): Boolean {
        // Starts true so that the first agent's answer decides the result.
        var result = true
        for (agent in agents) {
            // Each answer overwrites result rather than combining with it, and the loop breaks on
            // the first false; with answers true, false, true the third agent is never asked and
            // the result is false.
            result = agent.hasLocalData(zone)
            if (!result) {
                break
            }
        }
        // The statistics agent is still queried even when the loop stopped early.
        statistics.hasLocalData(zone)
        return result
    }

    @Throws(IOException::class)
    override fun downloadData(recoveryResult: RecoveryResult,
                              cancel: CancellationSignal,
                              zone: String,
                              dataSource: Int,
                              sequence: Boolean): Long {
        var result: Long = 0
        agents.forEach {
            // Counts are summed; agents returning 3 and 5 give 8. An IOException from any agent
            // leaves this method at once, so later agents and the statistics agent are skipped.
            result += it.downloadData(recoveryResult, cancel, zone, dataSource, sequence)
        }
        statistics.downloadData(recoveryResult, cancel, zone, dataSource, sequence)
        return result
    }

    override fun onResult(cloudDataType: CloudDataType?,
                          error: AldaTorError,
                          cancel: CancellationSignal,
                          zone: Any,
                          recordType: Any) {
        agents.forEach {
            it.onResult(cloudDataType, error, cancel, zone, recordType)
        }
        statistics.onResult(cloudDataType, error, cancel, zone, recordType)
    }

    override fun deleteRemote(zone: String,
                              dataSource: Int,
                              cancel: CancellationSignal): Boolean {
        var result = false
        agents.forEach {
            // Same non-short-circuit merge as uploadFile, so every agent attempts the remote
            // delete.
            result = it.deleteRemote(zone, dataSource, cancel) or result
        }
        statistics.deleteRemote(zone, dataSource, cancel)
        return result
    }

    override fun setNetworkRestricted(restricted: Boolean) {
        agents.forEach {
            it.setNetworkRestricted(restricted)
        }
        statistics.setNetworkRestricted(restricted)
    }
}
