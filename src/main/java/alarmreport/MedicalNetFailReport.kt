/*
 * Failed network medical-information result: code 2110, channel network, success no.
 */
package alarmreport

class MedicalNetFailReport : ReportInfo{
    override val code: String
        get() = "2110"
    override val channel: String
        get() ="network"
    override val success: String
        get() ="no"

}
