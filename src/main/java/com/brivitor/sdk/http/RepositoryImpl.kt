/*
 * Builds the JSON body for one upload report and returns a Retrofit call for it without running
 * that call. Survey fields from the caller are added only when non-null, and two fixed values are
 * always set. Device location and context values are read from preferences through the put
 * overloads, which drop blank strings and zero numbers.
 */
package com.brivitor.sdk.http

import com.brivitor.sdk.utils.PreferencesHelper
import com.oplus.sos.utils.DeviceInfoProvider
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call

class RepositoryImpl(apiService: ApiService) {
    private var apiService: ApiService? = apiService


    // 如果是字符串
    private fun put(json: JSONObject, key: String, value: String?) {
        // Null or blank strings are left out rather than sent as empty fields.
        if (!value.isNullOrBlank()) {
            json.put(key, value)
        }
    }

    // 如果是浮点型数字
    private fun put(json: JSONObject, key: String, value: Float) {
        // A stored 0f counts as unset, so a coordinate of exactly 0 is also left out.
        if (value != 0f) {
            json.put(key, value)
        }
    }

    /**
     * The same rule holds for integers: area, scene or movement of 0 are not sent.
     */
    private fun put(json: JSONObject, key: String, value: Int) {
        if (value != 0) {
            json.put(key, value)
        }
    }

    /***
     * 调查类型
     * event_id：地震事件id
     * countdown：预警倒计时
     * intensity：地震烈度
     * result：预警结果
     * trigger：触发类
     * ***/
    fun autoUpload(
        mType: Int?,
        event_id: Long?,
        mCountdown: Int?,
        mIntensity: Float?,
        mResult: Int?,
        mTriggerType: Int?,
        mDistance: Float?,
        mDelay:Int?
    ): Call<ResponseBody> {
        // Here only null parameters are skipped, and a passed 0 is still written, unlike in the
        // put helpers.
        val json = JSONObject()
        mType?.let { it ->
            json.put("type", it)
        }
        event_id?.let { it ->
            json.put("eventId",it)
        }
        mCountdown?.let { it ->
            json.put("countdown",it)
        }
        mIntensity?.let { it ->
            json.put("intensity",it)
        }
        mResult?.let { it ->
            json.put("result",it)
        }
        mTriggerType?.let { it ->
            json.put("trigger",it)
        }
        mDistance?.let { it ->
            json.put("distance",it)
        }
        mDelay?.let { it ->
            json.put("delay",it)
        }
        // level and thresholdIntensity are always sent as 2, whatever the input.
        json.put("level",2)
        json.put("thresholdIntensity",2)
        put(json, "platform", PreferencesHelper.getString("platform", ""))
        put(json, "latitude", PreferencesHelper.getFloat("latitude"))
        put(json, "longitude", PreferencesHelper.getFloat("longitude"))
        put(json, "location", PreferencesHelper.getString("location"))
        put(json, "province", PreferencesHelper.getString("province",""))
        put(json, "city", PreferencesHelper.getString("city",""))
        put(json, "county", PreferencesHelper.getString("county",""))
        put(json, "area", PreferencesHelper.getInt("area"))
        put(json, "scene", PreferencesHelper.getInt("scene"))
        put(json, "movement", PreferencesHelper.getInt("movement"))
        put(json, "ouid", DeviceInfoProvider.getOuid())
        // Example: type 1, countdown 10 and a blank stored platform give
        // {"type":1,"countdown":10,"level":2,"thresholdIntensity":2,...} with no platform key.
        val body = json.toString().toRequestBody("application/json".toMediaTypeOrNull())
        // The call is returned unexecuted, so the caller chooses whether to execute or enqueue it
        // and handles the response.
        return apiService!!.autoUpload(body)
    }
}
