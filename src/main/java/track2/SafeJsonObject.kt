/*
 * Wraps an org.json JSONObject so that reads return defaults instead of throwing: numbers fall
 * back to 0 and strings to null. Only parse creates one, and it throws JSONException on malformed
 * text.
 */
package track2

import org.json.JSONException
import org.json.JSONObject

class SafeJsonObject private constructor(private val jsonObject: JSONObject) {
    /**
     * Absent keys, JSON null and values that JSONObject.getInt cannot convert all give 0; e.g.
     * "12" gives 12 and "x" gives 0.
     */
    fun getInt(name: String): Int {
        return try {
            if (this.isMissing(name)) 0 else this.jsonObject.getInt(name)
        } catch (ignore: JSONException) {
            0
        }
    }

    fun getLong(name: String): Long {
        return try {
            if (this.isMissing(name)) 0L else this.jsonObject.getLong(name)
        } catch (ignore: JSONException) {
            0L
        }
    }

    fun getString(name: String): String? {
        return if (this.isMissing(name)) null else this.jsonObject.optString(name)
    }

    fun isMissing(name: String): Boolean {
        return this.jsonObject.isNull(name) || this.jsonObject.opt(name) == null
    }

    override fun toString(): String {
        return this.jsonObject.toString()
    }

    companion object {
        @Throws(JSONException::class)
        fun parse(jsonString: String): SafeJsonObject {
            return SafeJsonObject(JSONObject(jsonString))
        }
    }
}
