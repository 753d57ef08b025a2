/*
 * Declares the per-module data side of sync that the tasks call: reading local state, uploading
 * metadata and files, downloading, deleting remote data and receiving SDK results. SyncHandler
 * configures it before work starts. It sets the request source on every startSync and the three
 * stop flags on every stopSync, before the stop task is posted.
 */
package app.agent

import android.os.CancellationSignal
import app.result.BackupResult
import app.result.RecoveryResult
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord
import com.heytap.cloudkit.libsync.service.CloudDataType
import java.io.IOException
import java.util.ArrayList

interface SyncAgent {
    fun cancel(signal: CancellationSignal)

    fun deleteRemote(module: String, dataType: Int, signal: CancellationSignal): Boolean

    @Throws(IOException::class)
    fun downloadData(data: RecoveryResult, signal: CancellationSignal, module: String, dataType: Int, descending: Boolean): Long

    /**
     * SyncManager.hasDirtyData returns this value unchanged after logging it.
     */
    fun hasDirtyData(): Boolean

    fun hasLocalData(module: String): Boolean

    fun isCancelled(): Boolean

    fun onError(cloudDataType: CloudDataType?, error: AldaTorError, signal: CancellationSignal, module: String, dataType: Int)

    fun onResult(cloudDataType: CloudDataType?, result: AldaTorError, signal: CancellationSignal, payload: Any, extra: Any)

    fun reset()

    fun setNetworkRestricted(restricted: Boolean)

    fun setRequestSource(source: SyncRequestSource)

    fun setSyncFlags(clear: Boolean, opened: Boolean, enabled: Boolean)

    fun getSyncTimestamp(): Long

    fun uploadFile(data: BackupResult, signal: CancellationSignal, module: String, dataType: Int): Boolean

    fun uploadMetaData(records: ArrayList<CloudMetaDataRecord>, signal: CancellationSignal, module: String, dataType: Int, descending: Boolean): Boolean
}
