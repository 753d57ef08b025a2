/*
 * Failed SMS medical-information result: code 2110, channel sms, success no.
 */
package alarmreport

class MedicalSmsFailReport : ReportInfo{
    override val code: String
        get() = "2110"
    override val channel: String
        get() = "sms"
    override val success: String
        get() = "no"

}
