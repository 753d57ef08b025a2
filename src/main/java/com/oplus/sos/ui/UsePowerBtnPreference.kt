/*
 * A SOSSwitchPreference whose summary describes the power-button trigger, chosen by
 * SpecialFunction.pressTimesToLaunchSOS. The summary is set once in init from the preference's
 * context. The companion functions let other code get the same text, optionally in a given locale.
 */
package com.oplus.sos.ui

import android.content.Context
import android.util.AttributeSet

import androidx.preference.R

import com.oplus.sos.feature.SpecialFunction
import com.oplus.sos.utils.createLocalizedContext
import com.oplus.sos.utils.LogUtil

import common.PrefStringRes

import java.util.Locale

class UsePowerBtnPreference @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.switchPreferenceCompatStyle,
    defStyleRes: Int = 0
) : SOSSwitchPreference(context, attrs, defStyleAttr, defStyleRes) {

    companion object {

        /**
         * Reads pressTimesToLaunchSOS at call time: 3 selects the three-presses resource, and any
         * other value selects the general one.
         */
        fun getSummaryText(context: Context): String {
            return if (SpecialFunction.pressTimesToLaunchSOS == 3) {
                context.resources.getString(PrefStringRes.use_power_button_summary_three_presses)
            } else {
                context.resources.getString(PrefStringRes.use_power_button_summary)
            }
        }

        /**
         * Any exception from the localized lookup is logged with the class, method and line of its
         * top stack frame. The catch yields null, which falls through to the text in the given
         * context's own locale.
         */
        fun getLocalizedSummary(context: Context, locale: Locale): String {
            return try {
                getSummaryText(context.createLocalizedContext(locale))
            } catch (e: Exception) {
                val stackTraceElement = e.stackTrace[0]
                val line = stackTraceElement.lineNumber
                val method = stackTraceElement.methodName
                val tag = stackTraceElement.className
                val message = e.message
                LogUtil.logErrorTagged(tag, "line:$line $method $message")
                null
            } ?: getSummaryText(context)
        }
    }

    init {
        LogUtil.logDebugTagged("UsePowerBtnPreference", "UsePowerBtnPreference init4")
        // Set only here, so a later change of pressTimesToLaunchSOS is not reflected in this
        // instance.
        summary = getSummaryText(getContext())
    }
}
