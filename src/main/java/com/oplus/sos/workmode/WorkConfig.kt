package com.oplus.sos.workmode

/**
 * Settings for one work mode. WorkModeManager keys the loaded implementations by mode.
 */
interface WorkConfig {
    val mode: Int
    val enableEmergencyMode: Boolean
    val autoSendSmsCountDownMS: Int
    val sendSOSSmsInMessageApp: Boolean
    val suppressEmergencyAssistant: Boolean
    val isReportByNetworkFirst: Boolean
    val isEnableEmbassyNumberPref: Boolean

    val defaultSubId: Int
    val locationSmsSuffix: String
    val longTimeNoUseSmsText: String
    val prefixOfSmsRes: String
    val shareLocationSmsContent: String
}
