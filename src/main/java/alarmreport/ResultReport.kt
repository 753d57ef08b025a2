/*
 * Turns a ResultReportType into code, channel and success strings by choosing one ReportInfo
 * implementation and copying its values; alarm-assist types give code 2109, medical-information
 * types 2110.
 */
package alarmreport

class ResultReport(type: ResultReportType) {
    private var info: ReportInfo = when (type) {
        ResultReportType.RESULT_REPORT_ALARM_ASSIST_NET_SUCCESS -> NetSuccessReport()
        ResultReportType.RESULT_REPORT_ALARM_ASSIST_NET_FAIL -> NetFailReport()
        ResultReportType.RESULT_REPORT_ALARM_ASSIST_SMS_SUCCESS -> SmsSuccessReport()
        ResultReportType.RESULT_REPORT_ALARM_ASSIST_SMS_FAIL -> SmsFailReport()
        ResultReportType.RESULT_REPORT_MEDICAL_INFO_NET_SUCCESS -> MedicalNetSuccessReport()
        ResultReportType.RESULT_REPORT_MEDICAL_INFO_NET_FAIL -> MedicalNetFailReport()
        ResultReportType.RESULT_REPORT_MEDICAL_INFO_SMS_SUCCESS -> MedicalSmsSuccessReport()
        ResultReportType.RESULT_REPORT_MEDICAL_INFO_SMS_FAIL -> MedicalSmsFailReport()
        else -> DefaultReport()
    }

    /**
     * Copied once at construction, so each instance keeps its type's values; for example
     * RESULT_REPORT_MEDICAL_INFO_SMS_FAIL gives 2110, sms, no.
     */
    val code: String = info.code
    val channel: String = info.channel
    val success: String = info.success
}
