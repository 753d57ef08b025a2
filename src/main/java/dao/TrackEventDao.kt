package dao

import query.QueryOptions
import storage.TrackDatabase
import upload.UploadRecord

/** The stored events of one app id, in the tables of its [TrackDatabase]. */
class TrackEventDao(private val database: TrackDatabase) {

    /** Returns how many rows went in. */
    fun insertRecords(records: List<UploadRecord>): Int = database.insert(records)

    fun countRecords(dataType: Int, entityClass: Class<out UploadRecord>): Int =
        database.count("data_type=$dataType", entityClass)

    /** Up to [limit] rows of the data type from id [startIndex] on, oldest first. */
    fun queryEvents(startIndex: Long, limit: Int, dataType: Int, entityClass: Class<out UploadRecord>): List<UploadRecord>? =
        database.query(QueryOptions("_id>=$startIndex AND data_type=$dataType", "_id ASC", limit), entityClass)

    /** Returns how many of the rows were deleted. */
    fun <T : UploadRecord> deleteEvents(records: List<T>): Int {
        if (records.isEmpty()) return 0
        return database.delete("_id IN (${records.joinToString(",") { it._id.toString() }})", records[0].javaClass)
    }
}
