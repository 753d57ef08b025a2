package app.result

import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseError
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseRecord
import com.heytap.cloudkit.libsync.service.CloudDataType

/**
 * The server's answer to one uploaded batch: the records it took (with their new versions) and
 * those it refused.
 */
class BackupResult(
    val cloudDataType: CloudDataType?,
    val hasMore: Boolean,
    val successData: List<CloudBackupResponseRecord>?,
    val errorData: List<CloudBackupResponseError>?,
)
