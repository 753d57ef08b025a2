/*
 * Successful network medical-information result: code 2110, channel network, success yes.
 */
package alarmreport

class MedicalNetSuccessReport : ReportInfo{
    override val code: String
        get() = "2110"
    override val channel: String
        get() = "network"
    override val success: String
        get() = "yes"

}
