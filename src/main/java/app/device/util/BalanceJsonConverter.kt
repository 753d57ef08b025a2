package app.device.util

import app.eventlog.EventRecord
import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns the balance rows (per minute: events created and events uploaded) into the body of the
 * balance report, one list per upload mode.
 */
class BalanceJsonConverter {

    fun toJson(
        completeness: List<EventRecord>?,
        realtimeCompleteness: List<EventRecord>?,
        hashCompleteness: List<EventRecord>?
    ): JSONObject = JSONObject()
        .put("completeness", toArray(completeness))
        .put("realtime_completeness", toArray(realtimeCompleteness))
        .put("hash_completeness", toArray(hashCompleteness))

    private fun toArray(records: List<EventRecord>?): JSONArray = JSONArray().apply {
        records?.forEach {
            put(
                JSONObject()
                    .put("event_time", it.eventTime)
                    .put("create_num", it.createNum)
                    .put("upload_num", it.uploadNum)
                    .put("sequence_id", it.sequenceId)
            )
        }
    }

    companion object {
        val instance: BalanceJsonConverter by lazy { BalanceJsonConverter() }
    }
}
