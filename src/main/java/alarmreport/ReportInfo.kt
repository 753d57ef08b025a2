/*
 * Three fixed strings that together describe one send result.
 */
package alarmreport

interface ReportInfo {
    val code: String
    val channel: String
    val success: String
}
