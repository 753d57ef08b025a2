/*
 * Successful SMS alarm-assist result: code 2109, channel sms, success yes.
 */
package alarmreport

class SmsSuccessReport : ReportInfo{
    override val code: String
        get() = "2109"
    override val channel: String
        get() = "sms"
    override val success: String
        get() = "yes"
}
