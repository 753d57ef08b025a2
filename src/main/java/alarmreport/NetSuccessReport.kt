/*
 * Successful network alarm-assist result: code 2109, channel network, success yes.
 */
package alarmreport

class NetSuccessReport : ReportInfo{
    override val code: String
        get() = "2109"
    override val channel: String
        get() = "network"
    override val success: String
        get() = "yes"

}
