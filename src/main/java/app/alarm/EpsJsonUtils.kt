/*
 * Serializes EpsExtraParam into a JSONObject and maps a location provider name to a numeric method
 * code.
 */
@file:JvmName("EpsJsonUtils")

package app.alarm

import android.location.LocationManager
import com.oplus.sos.utils.NetUtil
import satellite.AppContextHolder as AppContext
import org.json.JSONException
import org.json.JSONObject

internal fun EpsExtraParam.writeToJson(
    jsonObject: JSONObject
) {
    jsonObject.put("source", source)
    jsonObject.put("device", device)
    jsonObject.put("method", method)
    jsonObject.put("type", type)
    jsonObject.put("hAccuracy", hAccuracy)
    // vAccuracy is written only when present, so the key is absent rather than null.
    if (vAccuracy != null) {
        jsonObject.put("vAccuracy", vAccuracy)
    }
    jsonObject.put("time", time)
    // extra is a JSON string, not a nested object, built from the decimal text of callTime.
    jsonObject.put("extra", CallTimeExtra(callTime.toString()).toJsonString())

}

internal fun mapProviderToCode(provider: String?): Int {
    return when (provider) {
        LocationManager.GPS_PROVIDER -> 1
        // The network provider's code depends on NetUtil's current network type: -1 gives 0, 0
        // gives 5, 1 gives 2, and anything else gives 6.
        LocationManager.NETWORK_PROVIDER -> when(
            NetUtil(
                AppContext.get()
            ).getNetworkType()
        ) {
            -1 -> 0
            0 -> 5
            1 -> 2
            else -> 6
        }
        LocationManager.FUSED_PROVIDER -> 4
        null -> 0
        else -> 6
    }
}

@Throws(JSONException::class)
internal fun CallTimeExtra.toJsonString(): String {
    val jsonObject = JSONObject()
    jsonObject.put("callTime", callTime)
    return jsonObject.toString()
}
