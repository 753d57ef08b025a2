package satellite

import android.content.Context
import android.provider.Settings
import com.oplus.sos.feature.SpecialFunctionBean
import com.oplus.sos.utils.DisplayUtils

/**
 * The product flags of this build: a domestic phone build with SMS, without satellite hardware or a
 * fold. Each flag is fixed when the build is made; the few that depend on the
 * device are read from it.
 */
object BuildFlags {
    @JvmField val IS_DOMESTIC = true
    @JvmField val IS_EXPORT = !IS_DOMESTIC
    @JvmField val overseas = IS_EXPORT
    @JvmField val isOverseasBuild = IS_EXPORT
    @JvmField val isChinaBuild = IS_DOMESTIC
    @JvmField val isRestrictedBuild = false
    @JvmField val hasSmsFeature = true
    @JvmField val FEATURE_ENABLED = true
    @JvmField val enabled = true
    @JvmField val supportLowBattery = true
    @JvmField val isFeatureDisabled = false
    @JvmField val isSatellite = false
    @JvmField val isSatelliteBuild = isSatellite
    @JvmField val sendSosSmsInMessageApp = false
    @JvmField val isSwitchDisabled = false
    @JvmField val medicalInfoEnabled = true
    @JvmField val contactMaskDisabled = false
    @JvmField val disableOpenId = false
    @JvmField val skipConsulateUpdate = false
    @JvmField val openSettingsForPermissions = false
    @JvmField val earthquakeWarningDisable = false
    @JvmField val earthquakeRecommendEnabled = true
    @JvmField val DELETE_EARTHQUAKE_RECOMMEND = false

    /** No special-function config ships with this build; SpecialFunction falls back to its defaults. */
    @JvmField val specialFunctionBean: SpecialFunctionBean? = null

    @JvmStatic fun isSupported() = true
    @JvmStatic fun isFeatureSupported() = true
    @JvmStatic fun isSatelliteSupported() = isSatellite
    @JvmStatic fun isFoldDevice() = false
    @JvmStatic fun isFoldingSupported() = isFoldDevice()
    @JvmStatic fun shouldRotateOnUnknownFold() = false
    /** A second (cover) display beside the built-in one, as the device reports its displays. */
    @JvmStatic fun isMultiDisplaySupported() = DisplayUtils.getSecondDisplayId() != null
    @JvmStatic fun isMultiDisplayEnabled() = isMultiDisplaySupported()
    @JvmStatic fun isTailMaskSupported() = true
    @JvmStatic fun isDownloadPolicyBlocked() = false
    @JvmStatic fun useOldStatement() = false
    @JvmStatic fun useAlternateGuideImages() = false
    @JvmStatic fun isGuideArrowDisabled() = false

    /** A flag that the device turns on by a system feature or, failing that, a global setting. */
    @JvmStatic
    fun getBooleanSetting(context: Context, feature: String, key: String, default: Boolean): Boolean {
        if (context.packageManager.hasSystemFeature(feature)) {
            return true
        }
        return Settings.Global.getInt(context.contentResolver, key, if (default) 1 else 0) == 1
    }
}
