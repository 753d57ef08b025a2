/*
 * Copies each param entry into a new JSONObject as a string value; an empty map gives an empty
 * object.
 */
package app.track.adapter

import org.json.JSONObject

fun toJsonObject(params: Map<String, String>): JSONObject {
    // params to JSONObject
    return JSONObject().apply {
        params.forEach {
            put(it.key, it.value.orEmpty())
        }
    }
}
