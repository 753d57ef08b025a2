/*
 * Fallback report used by ResultReport when no dedicated report class exists.
 */
package alarmreport

class DefaultReport : ReportInfo{
    override val code: String
        get() = ""
    override val channel: String
        get() = ""
    override val success: String
        get() = ""
}
