/*
 * Holds the fields of one location report that writeToJson serializes. Unless given, source
 * defaults to "03" and time defaults to the current epoch milliseconds as text, taken when the
 * object is built.
 */
package app.alarm

internal data class EpsExtraParam(
    val source: String = "03",
    val device: String,
    val method: Int,
    val type: Int,
    val hAccuracy: Double,
    val vAccuracy: Double? = null,
    val time: String = System.currentTimeMillis().toString(),
    val callTime: Long
) {
    constructor(
        device: String, method: Int, type: Int, hAccuracy: Double,
        callTime: Long
    ) : this(source = "03", device = device, method = method, type = type, hAccuracy = hAccuracy, callTime = callTime)

    companion object
}
