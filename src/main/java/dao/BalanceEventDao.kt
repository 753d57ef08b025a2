/*
 * Counts how many events were recorded and how many were uploaded, per minute and upload mode,
 * keeping each pair in one BalanceCompleteness row. Both save methods feed one synchronized upsert
 * that either adds to the matching row or inserts a new one. The query methods read one mode's
 * rows, oldest minute first. removeCompleteness deletes the rows it is given by id.
 */
package dao

import android.content.ContentValues
import androidx.annotation.Keep
import app.eventlog.EventRecord
import database.Column
import database.Entity
import java.util.UUID
import query.QueryOptions
import storage.TrackDatabase
import track2.UploadMode

/**
 * One minute of one upload mode in the balance report: how many events were recorded
 * ([createNum]) and how many were uploaded ([uploadNum]) in it.
 */
@Keep
@Entity(tableName = "balance_completeness")
data class BalanceCompleteness(
    override var _id: Long = 0,
    @Column(dbColumnName = "event_time")
    override var eventTime: Long = 0,
    @Column(dbColumnName = "upload_type")
    var uploadType: Int = UploadMode.TIMING.code,
    @Column(dbColumnName = "create_num")
    override var createNum: Long = 0,
    @Column(dbColumnName = "upload_num")
    override var uploadNum: Long = 0,
    @Column(dbColumnName = "sequence_id")
    override var sequenceId: String = ""
) : EventRecord

/** The balance rows of one app id, counted per minute and upload mode. */
class BalanceEventDao(private val database: TrackDatabase) {

    /**
     * Synchronized so two callers on this DAO for the same minute and mode cannot both find no row
     * and each insert one. removeCompleteness takes the same lock.
     */
    @Synchronized
    private fun add(minute: Long, uploadType: Int, created: Long, uploaded: Long) {
        val where = "event_time=$minute AND upload_type=$uploadType"
        val row = database.query(QueryOptions(where), BalanceCompleteness::class.java)?.firstOrNull()
        if (row == null) {
            database.insert(listOf(BalanceCompleteness(0, minute, uploadType, created, uploaded, UUID.randomUUID().toString())))
        } else {
            // Adds to the stored counts rather than replacing them: a row holding 3 created and 0
            // uploaded becomes 5 and 0 after a call with created 2.
            database.update(ContentValues().apply {
                put("create_num", row.createNum + created)
                put("upload_num", row.uploadNum + uploaded)
            }, "_id=${row._id}", BalanceCompleteness::class.java)
        }
    }

    /**
     * Records created events only, while saveOtherTimeCount records uploads only, so a single row
     * gathers both counts for its minute.
     */
    fun saveEventTimeCount(minute: Long, count: Long, uploadType: Int) = add(minute, uploadType, count, 0)

    fun saveOtherTimeCount(minute: Long, count: Long, uploadType: Int) = add(minute, uploadType, 0, count)

    private fun rows(uploadType: Int): List<EventRecord>? =
        database.query(QueryOptions("upload_type=$uploadType", "event_time ASC"), BalanceCompleteness::class.java)

    fun queryCompleteness(): List<EventRecord>? = rows(UploadMode.TIMING.code)

    fun queryRealtimeCompleteness(): List<EventRecord>? = rows(UploadMode.REALTIME.code)

    fun queryHashCompleteness(): List<EventRecord>? = rows(UploadMode.HASH.code)

    @Synchronized
    fun removeCompleteness(records: List<EventRecord>?) {
        if (records.isNullOrEmpty()) return
        database.delete("_id IN (${records.joinToString(",") { it._id.toString() }})", BalanceCompleteness::class.java)
    }
}
