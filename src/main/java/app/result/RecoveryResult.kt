package app.result

import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord
import com.heytap.cloudkit.libsync.service.CloudDataType

/**
 * One page of records fetched from the server, and whether more pages follow.
 */
class RecoveryResult(
    val cloudDataType: CloudDataType?,
    val data: List<CloudMetaDataRecord>?,
    val hasMoreData: Boolean,
    val totalCount: Long,
    val remainCount: Long,
)
