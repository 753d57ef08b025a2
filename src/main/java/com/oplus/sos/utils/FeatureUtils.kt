package com.oplus.sos.utils

import android.content.Context
import satellite.BuildFlags

/**
 * Which region-bound features this phone offers: the custom emergency number belongs to phones
 * registered on a mainland-China network, and alarm assistance (reporting the location to the
 * police after an emergency call) to the domestic SOS build.
 */
object FeatureUtils {
    @JvmStatic
    fun isRegionSupported(context: Context): Boolean = SOSUtils.isRegisterInChinaMainLand(context)

    @JvmStatic
    fun isAlarmAssistanceSupported(): Boolean = BuildFlags.IS_DOMESTIC && SOSCommonUtil.isSosEnabled()
}
