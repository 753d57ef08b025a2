/*
 * Work configuration that inherits defaults and overrides them for satellite use. It prefers the
 * satellite subscription, disables emergency mode, the embassy number preference and network-first
 * reporting, suppresses the emergency assistant, and builds location SMS text from string
 * resources.
 */
package satellite2

import com.oplus.sos.workmode.DefaultWorkConfig
import satellite.BuildFlags
import app.satellite.SmsConstants
import smsformat.SmsSuffixHelper
import smstext.SmsStrings

open class EmergencyWorkMode : DefaultWorkConfig() {

    override val autoSendSmsCountDownMS = SEND_SMS_COUNT_DOWN

    /**
     * Falls back to the inherited subscription id when SatelliteManager reports none, that is,
     * null.
     */
    override fun getDefaultSubId(): Int =
        SatelliteManager.getSubscriptionId() ?: super.getDefaultSubId()

    override val enableEmergencyMode = false

    /**
     * Joins three parts with no separators: the location prefix resource, the helper's current
     * suffix, and the suffix resource.
     */
    override fun getLocationSmsSuffix(): String {
            return "${context.getString(SmsStrings.LOCATION_SMS_PREFIX)}${SmsSuffixHelper.suffix}${
                context.getString(
                    SmsConstants.SMS_SUFFIX
                )
            }"
        }

    override fun getLongTimeNoUseSmsText(): String {
            // The complete location suffix is passed in as the format argument of the
            // long-time-no-use text.
            return context.getString(SmsStrings.LONG_TIME_NO_USE_SMS_TEXT, getLocationSmsSuffix())
        }

    override val sendSOSSmsInMessageApp: Boolean
        get() = BuildFlags.sendSosSmsInMessageApp

    override val suppressEmergencyAssistant = true

    override val isEnableEmbassyNumberPref: Boolean = false

    override val isReportByNetworkFirst: Boolean = false

    companion object {
        /**
         * 发送短信时间
         */
        private const val SEND_SMS_COUNT_DOWN = 30 * 1000
    }
}
