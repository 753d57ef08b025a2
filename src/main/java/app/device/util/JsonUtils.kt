package app.device.util

import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import org.json.JSONArray
import org.json.JSONObject
import track2.NetworkType
import track2.UploadMode
import upload.UploadRecord

/** JSON helpers of the track SDK, and the event table that an upload mode and network type use. */
object JsonUtils {

    fun toJsonString(json: JSONObject?): String = json?.toString() ?: ""

    fun formatJson(json: JSONObject?): String = json?.toString(2) ?: ""

    /** The event's properties as a map, nested objects and arrays as maps and lists. */
    fun toMap(json: JSONObject?): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        json?.keys()?.forEach { key -> map[key] = unwrap(json.opt(key)) }
        return map
    }

    private fun unwrap(value: Any?): Any? = when (value) {
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).map { unwrap(value.opt(it)) }
        JSONObject.NULL -> null
        else -> value
    }

    /** Realtime events have one table; hash and timing events one per network type. */
    fun entityClassOf(netType: Int, uploadMode: Int): Class<out UploadRecord> {
        val wifi = netType == NetworkType.NET_TYPE_WIFI.code
        return when (uploadMode) {
            UploadMode.REALTIME.code -> TrackEventRealTime::class.java
            UploadMode.HASH.code -> if (wifi) TrackEventHashWifi::class.java else TrackEventHashAllNet::class.java
            else -> if (wifi) TrackEventWifi::class.java else TrackEventAllNet::class.java
        }
    }
}
