/*
 * Lists send-result kinds; ResultReport has a dedicated report class for each of the eight SMS or
 * network success and failure entries, while the default, location-timeout and medical-cancel
 * entries fall back to DefaultReport.
 */
package alarmreport

enum class ResultReportType{
    // 默认
    RESULT_REPORT_DEFAULT,
    // 报警辅助信息短信发送成功
    RESULT_REPORT_ALARM_ASSIST_SMS_SUCCESS,
    // 报警辅助信息网络发送成功
    RESULT_REPORT_ALARM_ASSIST_NET_SUCCESS,
    // 报警辅助信息短信发送失败
    RESULT_REPORT_ALARM_ASSIST_SMS_FAIL,
    // 报警辅助信息网络发送失败
    RESULT_REPORT_ALARM_ASSIST_NET_FAIL,
    // 定位超时
    RESULT_REPORT_ALARM_ASSIST_LOCATION_TIMEOUT,
    // 医疗信息短信发送成功
    RESULT_REPORT_MEDICAL_INFO_SMS_SUCCESS,
    // 医疗信息网络发送成功
    RESULT_REPORT_MEDICAL_INFO_NET_SUCCESS,
    // 医疗信息短信发送失败
    RESULT_REPORT_MEDICAL_INFO_SMS_FAIL,
    // 医疗信息网络发送失败
    RESULT_REPORT_MEDICAL_INFO_NET_FAIL,
    // 医疗信息发送取消
    RESULT_REPORT_MEDICAL_INFO_CANCEL
}
