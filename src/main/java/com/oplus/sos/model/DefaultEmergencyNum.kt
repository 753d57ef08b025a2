/*
 * Holds an emergency number with its integer type and rebuilds it from the JSON string that
 * AutoCallPrefs stores.
 */
package com.oplus.sos.model

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.oplus.sos.utils.LogUtil

/**
 * The serialized names "number" and "type" are the JSON keys used both by toJson3 on save and by
 * createFrom on load.
 */
data class DefaultEmergencyNum(
    @SerializedName("number") @Expose val number: String,
    @SerializedName("type") @Expose val type: Int
) {

    companion object {
        private const val TAG = "DefaultEmergencyNum"

        /**
         * Malformed JSON is logged and yields null. Gson also returns null for empty input, so
         * callers must handle null either way.
         */
        @JvmStatic
        fun createFrom(jsonString: String): DefaultEmergencyNum? {
            val defaultEmergencyNum: DefaultEmergencyNum?
            try {
                defaultEmergencyNum = Gson().fromJson(jsonString, DefaultEmergencyNum::class.java)
            } catch (e: JsonSyntaxException) {
                LogUtil.logErrorTagged(TAG, "getDefaultEmergencyNumber error, $e")
                return null
            }
            return defaultEmergencyNum
        }

        // Describes the entry for logs without revealing the number itself.
        @JvmStatic
        fun masking(num: DefaultEmergencyNum?): String? =
            if (num != null) "numberLength=${num.number.length}, type=${num.type}" else null
    }
}
