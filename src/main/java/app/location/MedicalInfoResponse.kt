/*
 * Holds a parsed server reply with its code, body and error text; isSuccess counts only code 200
 * as success.
 */
package app.location

import com.oplus.sos.utils.LogUtil
import org.json.JSONObject

class MedicalInfoResponse {
    var responseCode: Int = -1 //正常是200
    var body: String? = null
    var errorMsg: String? = null

    fun isSuccess(): Boolean {
        return responseCode == 200
    }

    companion object {
        @JvmStatic
        fun fromJson(jsonObject: JSONObject): MedicalInfoResponse {
            val medicalInfoResponse = MedicalInfoResponse()
            try {
                // Fields are read in order, and getInt or getString throw on a missing key. On
                // such a failure the fields already read keep their values, the rest stay at -1 or
                // null, and the error is logged while the object is still returned.
                medicalInfoResponse.responseCode = jsonObject.getInt("responseCode")
                medicalInfoResponse.body = jsonObject.getString("body")
                medicalInfoResponse.errorMsg = jsonObject.getString("errorMsg")
            } catch (e: Exception) {
                val stackTraceElement = e.stackTrace[0]
                val lineNumber = stackTraceElement.lineNumber
                val methodName = stackTraceElement.methodName
                val className = stackTraceElement.className
                LogUtil.logErrorTagged(
                    className,
                    "line:" + lineNumber + " " + methodName + " " + e.message,
                )
            }
            return medicalInfoResponse
        }
    }
}
