/*
 * Per-mode settings for SOS messaging and reporting. Implementations are loaded as services and
 * keyed by mode, and if two share a mode, WorkModeManager keeps the one loaded last.
 */
package com.oplus.sos.workmode

interface WorkConfig {
    val mode: Int
    val enableEmergencyMode: Boolean
    val autoSendSmsCountDownMS: Int
    val sendSOSSmsInMessageApp: Boolean
    val suppressEmergencyAssistant: Boolean
    val isReportByNetworkFirst: Boolean
    val isEnableEmbassyNumberPref: Boolean

    fun getDefaultSubId(): Int
    fun getLocationSmsSuffix(): String
    fun getLongTimeNoUseSmsText(): String
    fun getPrefixOfSmsRes(): String
    fun getShareLocationSmsContent(): String
}
