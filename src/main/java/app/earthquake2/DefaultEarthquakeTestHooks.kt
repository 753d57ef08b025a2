/*
 * No-op test hook used when testing is off: each resolve method hands back its default, each
 * filter or adjust method returns its argument untouched (null included), and each throw method
 * returns without throwing. Callers therefore see production values exactly as they were passed
 * in. The only side effect is one debug log when an instance is built.
 */
package app.earthquake2

import android.app.NotificationManager
import android.location.Location
import com.oplus.earthquake.data.EarthquakeAddress
import com.oplus.earthquake.data.EarthquakeInfoData
import com.oplus.sos.utils.LogUtil

class DefaultEarthquakeTestHooks : EarthquakeTestHook {
    companion object {
        private const val TAG_EARTHQUAKE = "EQWaring_"
    }

    /**
     * Logs once per instance; the manager builds at most one instance per process through its lazy
     * holder.
     */
    init {
        LogUtil.logDebugTagged(TAG_EARTHQUAKE, "DefaultEarthquakeTest")
    }

    /**
     * Resolve methods return the caller's default, so the computed value stays in effect.
     */
    override fun resolveEnabledFlag(defaultValue: Boolean): Boolean = defaultValue

    override fun resolveBooleanFlag(defaultValue: Boolean): Boolean = defaultValue

    override fun resolveGovType(defaultType: String): String = defaultType

    override fun resolveSpeedFloat(defaultValue: Float): Float = defaultValue

    override fun resolveSignatureType(defaultType: String): String = defaultType

    override fun resolveIntValue(defaultValue: Int): Int = defaultValue

    override fun resolveSampleInterval(defaultInterval: Int): Int = defaultInterval

    override fun resolveUnknownTypeName(defaultName: String): String = defaultName

    override fun resolveAccuracyFloat(defaultValue: Float): Float = defaultValue

    /**
     * Filter methods return the same reference, so a null source stays null and a non-null one is
     * neither copied nor changed.
     */
    override fun filterEarthquakeInfoByMode(source: EarthquakeInfoData?): EarthquakeInfoData? = source

    override fun filterEarthquakeInfoByAlt(source: EarthquakeInfoData?): EarthquakeInfoData? = source

    override fun filterDataBeanByMode(source: EarthquakeInfoData.DataBean?): EarthquakeInfoData.DataBean? = source

    override fun filterDataBeanByAlt(source: EarthquakeInfoData.DataBean?): EarthquakeInfoData.DataBean? = source

    override fun filterDataBeanSecondary(source: EarthquakeInfoData.DataBean?): EarthquakeInfoData.DataBean? = source

    override fun filterDataBean(source: EarthquakeInfoData.DataBean?): EarthquakeInfoData.DataBean? = source

    override fun filterEarthquakeInfo(source: EarthquakeInfoData?): EarthquakeInfoData? = source

    override fun filterAddress(source: EarthquakeAddress?): EarthquakeAddress? = source

    /**
     * Location hooks likewise leave time and coordinates as they arrive.
     */
    override fun filterNetworkLocation(source: Location?): Location? = source

    override fun adjustNetworkLocation(source: Location?): Location? = source

    override fun filterGpsLocation(source: Location?): Location? = source

    override fun adjustGpsLocation(source: Location?): Location? = source

    /**
     * Throw hooks do nothing here, so the manager's trigger methods return normally.
     */
    override fun throwLocationManagerSecurityError() {
        // no-op in default implementation
    }

    override fun throwLocationManagerRuntimeError() {
        // no-op in default implementation
    }

    override fun throwLocationUpdatesSecurityError() {
        // no-op in default implementation
    }

    override fun throwLocationUpdatesRuntimeError() {
        // no-op in default implementation
    }

    override fun filterNotificationManagerAlt(source: NotificationManager?): NotificationManager? = source

    override fun filterNotificationManager(source: NotificationManager?): NotificationManager? = source

    override fun filterStringValue(source: String?): String? = source
}
