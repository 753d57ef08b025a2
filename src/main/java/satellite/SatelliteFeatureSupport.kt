/*
 * Decides which satellite and safety features the device offers. It combines OS version checks,
 * debug and module flags, the detected country, a secure setting, and whether the current user is
 * primary. Most positive outcomes end in MultiUserUtils.isPrimaryUser(), so a secondary user gets
 * false even when the other conditions hold.
 */
package satellite

import com.oplus.sos.utils.AddonSupportApiManager
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.MultiUserUtils
import com.oplus.sos.utils.OsVersionUtils
import com.oplus.sos.utils.GlobalSettings
import app.location.CountryDetector
import app.satellite.SatelliteFeatures

internal object SatelliteFeatureSupport {
    @JvmStatic
    fun isSatelliteSupported(): Boolean {
        val countryDetector = CountryDetector.getInstance(AppContextHolder.appContext)
        val countryIsoCode = countryDetector.detectCountryIso()

        // && binds tighter than ||, so this is either the debug flag together with the M flag, or
        // Android 14+ outside country "CN". The primary-user check then decides the result.
        if (KotlinUtil.isSupportSatelliteDebug && OsVersionUtils.isFlagEnabledM() ||
            OsVersionUtils.isAndroid14Plus() && countryIsoCode != "CN"
        ) {
            return MultiUserUtils.isPrimaryUser()
        }
        return false
    }

    fun isBeidouSupported(): Boolean {
        // A case-sensitive check of the supported satellite types for "beidou".
        return KotlinUtil.supportedSatelliteTypes.contains("beidou")
    }

    @JvmStatic
    fun isLongTimeUnusedSupported(): Boolean {
        // Older OS versions skip the settings read entirely and report false.
        val systemSupport = if (OsVersionUtils.isOs24OrLater()) {
            readLongTimeUnusedProperty()
        } else {
            false
        }
        LogUtil.logDebugTagged("LongTimeUnused_", "isSupportLongtimeNouseAutoWaring = $systemSupport")
        return systemSupport
    }

    fun isSupportedByDeviceFeature(): Boolean =
        if (OsVersionUtils.isAndroid16Plus() && KotlinUtil.isSatelliteModuleEnabled) {
            MultiUserUtils.isPrimaryUser()
        } else {
            false
        }

    fun isSatelliteTtSupported(): Boolean {
        // The fake-feature switch short-circuits every other check, including the primary-user
        // check.
        if (SatelliteFeatures.isEnabled) {
            LogUtil.logDebugTagged("satellite-fake", "isSupportSatelliteTT fake use")
            return true
        }
        val isRadioFeatureSupported = KotlinUtil.isRadioFeatureSupported
        val isAddonSupported = AddonSupportApiManager.isSatelliteAddonSupported
        LogUtil.logDebugTagged(
            "satellite.FunctionSupportUtils",
            "radioFeatureSupport:$isRadioFeatureSupported, addonSupport:$isAddonSupported"
        )

        // With the debug flag on, the result is false. Otherwise the radio feature, OS version
        // 31+, add-on support and primary user must all hold.
        return if (!KotlinUtil.isSupportSatelliteDebug) {
            if (KotlinUtil.isRadioFeatureSupported) {
                if (OsVersionUtils.isOplusOsVersionAtLeast31()) {
                    if (AddonSupportApiManager.isSatelliteAddonSupported) {
                        return MultiUserUtils.isPrimaryUser()
                    }
                }
            }
            false
        } else {
            false
        }
    }

    private fun readLongTimeUnusedProperty(): Boolean {
        return try {
            // A missing setting reads as -1, so only a stored value of 1 yields true.
            val systemSupport = GlobalSettings.secure
                .getInt("customize_soshelper_longtime_unused_supported", -1) == 1
            LogUtil.logDebugTagged("LongTimeUnused_", "isSystemSupportLongtimeUnused = $systemSupport")
            return systemSupport
        } catch (exception: Exception) {
            // On failure, the top stack frame supplies the class tag, line and method for the
            // error log, and the method returns false.
            val stackElement = exception.stackTrace[0]
            val lineNumber = stackElement.lineNumber
            val methodName = stackElement.methodName
            LogUtil.logErrorTagged(
                stackElement.className,
                "line:$lineNumber $methodName ${exception.message}"
            )
            return false
        }
    }
}
