/*
 * Failed network alarm-assist result: code 2109, channel network, success no.
 */
package alarmreport

class NetFailReport : ReportInfo{
     override val code: String
         get() = "2109"
    override val channel: String
        get() ="network"
    override val success: String
        get() ="no"

}
