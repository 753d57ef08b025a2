package satellite

import com.oplus.sos.utils.AddonSupportApiManager
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.MultiUserUtils
import com.oplus.sos.utils.OsVersionUtils
import com.oplus.sos.utils.SettingsHelper
import app.location.CountryDetector
import app.satellite.SatelliteFeatures

internal object SatelliteFeatureSupport {
    fun isSatelliteSupported(): Boolean {
        val countryDetector = CountryDetector.getInstance(appContext)
        val countryIsoCode = countryDetector.currentCountryIso

        // && binds tighter than ||, so this passes with the debug flag plus the M flag, or on
        // Android 14+ outside "CN". Either way only the primary user gets true.
        if (KotlinUtil.isSupportSatelliteDebug && OsVersionUtils.isFlagEnabledM() ||
            OsVersionUtils.isAndroid14Plus() && countryIsoCode != "CN"
        ) {
            return MultiUserUtils.isPrimaryUser()
        }
        return false
    }

    fun isBeidouSupported(): Boolean {
        return KotlinUtil.supportedSatelliteTypes.contains("beidou")
    }

    fun isLongTimeUnusedSupported(): Boolean {
        // Before OS 24 the setting is never read and the answer is false.
        val systemSupport = if (OsVersionUtils.isOs24OrLater()) {
            readLongTimeUnusedProperty()
        } else {
            false
        }
        LogUtil.d("LongTimeUnused_", "isSupportLongtimeNouseAutoWaring = $systemSupport")
        return systemSupport
    }

    fun isSupportedByDeviceFeature(): Boolean =
        if (OsVersionUtils.isAndroid16Plus() && KotlinUtil.isSatelliteModuleEnabled) {
            MultiUserUtils.isPrimaryUser()
        } else {
            false
        }

    fun isSatelliteTtSupported(): Boolean {
        // Fake use returns true before any radio, OS, addon or user check runs.
        if (SatelliteFeatures.holder.isFakeUse()) {
            LogUtil.d("satellite-fake", "isSupportSatelliteTT fake use")
            return true
        }
        val isRadioFeatureSupported = KotlinUtil.isRadioFeatureSupported
        val isAddonSupported = AddonSupportApiManager.isSatelliteAddonSupported()
        LogUtil.d(
            "satellite.FunctionSupportUtils",
            "radioFeatureSupport:$isRadioFeatureSupported, addonSupport:$isAddonSupported"
        )

        // With the debug flag set this is always false. Otherwise radio feature, OS 31+, addon and
        // primary user must all hold.
        return if (!KotlinUtil.isSupportSatelliteDebug) {
            if (KotlinUtil.isRadioFeatureSupported) {
                if (OsVersionUtils.isOplusOsVersionAtLeast31()) {
                    if (AddonSupportApiManager.isSatelliteAddonSupported()) {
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
            val systemSupport = SettingsHelper.getInstance()
                .getInt("customize_soshelper_longtime_unused_supported", -1) == 1
            LogUtil.d("LongTimeUnused_", "isSystemSupportLongtimeUnused = $systemSupport")
            return systemSupport
        } catch (exception: Exception) {
            // Logs under the class of the throwing frame; any failure reads as unsupported.
            val stackElement = exception.stackTrace[0]
            val lineNumber = stackElement.lineNumber
            val methodName = stackElement.methodName
            LogUtil.e(
                stackElement.className,
                "line:$lineNumber $methodName ${exception.message}"
            )
            return false
        }
    }
}
