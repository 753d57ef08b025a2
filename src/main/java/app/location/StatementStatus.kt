/*
 * Parses a stored consent state from JSON with Gson; either field may be absent, so isComplete is
 * true only when both the agreement flag and the agreed version are present.
 */
package app.location

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.oplus.sos.utils.LogUtil

data class StatementStatus(
    @SerializedName("isAgree")
    val isAgree: Boolean?,
    @SerializedName("agreedVersion")
    val agreedVersion: Int?
) {
    fun isComplete(): Boolean {
        return isAgree != null && agreedVersion != null
    }

    companion object {
        fun fromJson(jsonStr: String): StatementStatus? {
            var statementStatus: StatementStatus? = null
            try {
                val gson = Gson()
                // On malformed JSON the exception is logged with its first stack frame, and null
                // is returned instead of a partial object.
                statementStatus = gson.fromJson(jsonStr, StatementStatus::class.java)
            } catch (e: Exception) {
                val stackTraceElement = e.stackTrace[0]
                val lineNumber = stackTraceElement.lineNumber
                val methodName = stackTraceElement.methodName
                val className = stackTraceElement.className
                LogUtil.logErrorTagged(
                    className, "line:" + lineNumber + " " + methodName + " " + e.message,
                )
            }
            return statementStatus
        }
    }
}
