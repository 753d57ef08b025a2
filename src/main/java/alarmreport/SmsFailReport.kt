/*
 * Failed SMS alarm-assist result: code 2109, channel sms, success no.
 */
package alarmreport

class SmsFailReport : ReportInfo{
    override val code: String
        get() = "2109"
    override val channel: String
        get() = "sms"
    override val success: String
        get() = "no"

}
