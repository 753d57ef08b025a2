/*
 * Supplies the WorkConfig for mode 1, which is the key WorkModeManager falls back to. It turns on
 * emergency mode, network-first reporting and the embassy-number preference, keeps SOS SMS out of
 * the messaging app, and sets a five-second auto-send countdown. SMS texts are read from string
 * resources through the application context on every call.
 */
package com.oplus.sos.workmode

import android.content.Context
import com.oplus.sos.utils.SimInfoManager
import res.PrefStringRes
import satellite.AppContextHolder

open class DefaultWorkConfig: WorkConfig {

    /**
     * Looked up from AppContextHolder on every access rather than cached.
     */
    protected val context: Context
        get() = AppContextHolder.getApplicationContext()

    override val sendSOSSmsInMessageApp: Boolean = false

    override val suppressEmergencyAssistant: Boolean = false

    /**
     * Builds a new SimInfoManager on each call.
     */
    override fun getDefaultSubId(): Int = SimInfoManager().getDefaultVoiceSubId()

    override val mode: Int
        get() = 1
    override val enableEmergencyMode: Boolean
        get() = true

    override val autoSendSmsCountDownMS: Int
        get() = SEND_SMS_COUNT_DOWN

    override fun getLocationSmsSuffix(): String {
        return context.getString(PrefStringRes.location_sms_suffix)
    }

    override fun getLongTimeNoUseSmsText(): String {
        // The location suffix is appended directly, with no separator added here.
        return context.getString(PrefStringRes.long_time_no_use_sms) + getLocationSmsSuffix()
    }

    override fun getPrefixOfSmsRes(): String {
        return context.getString(PrefStringRes.sms_prefix)
    }

    override fun getShareLocationSmsContent(): String {
        return context.getString(PrefStringRes.share_location_sms_content)
    }

    override val isReportByNetworkFirst: Boolean
        get() = true

    override val isEnableEmbassyNumberPref: Boolean
        get() = true


    companion object {
        /**
         * Milliseconds: 5 * 1000 = 5000, so five seconds.
         */
        const val SEND_SMS_COUNT_DOWN = 5 * 1000
    }
}
