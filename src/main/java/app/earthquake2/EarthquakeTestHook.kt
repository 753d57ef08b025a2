/*
 * Injection points that let test code override values, drop or alter objects, and force exceptions
 * in the earthquake code. Resolve methods receive a default and return the value to use. Filter
 * and adjust methods receive a possibly null object and return it, null, or a modified instance.
 * Throw methods either return or throw. EarthquakeTestManager picks one implementation and
 * forwards every call to it.
 */
package app.earthquake2

import android.app.NotificationManager
import android.location.Location
import com.oplus.earthquake.data.EarthquakeAddress
import com.oplus.earthquake.data.EarthquakeInfoData

interface EarthquakeTestHook {
    /**
     * Both implementations here return defaultValue unless an override applies.
     */
    fun resolveEnabledFlag(defaultValue: Boolean): Boolean

    fun resolveBooleanFlag(defaultValue: Boolean): Boolean

    fun resolveGovType(defaultType: String): String

    fun resolveSpeedFloat(defaultValue: Float): Float

    fun resolveSignatureType(defaultType: String): String

    fun resolveIntValue(defaultValue: Int): Int

    fun resolveSampleInterval(defaultInterval: Int): Int

    fun resolveUnknownTypeName(defaultName: String): String

    fun resolveAccuracyFloat(defaultValue: Float): Float

    /**
     * Filters may return null in place of a non-null source, so callers have to handle null
     * results.
     */
    fun filterEarthquakeInfoByMode(source: EarthquakeInfoData?): EarthquakeInfoData?

    fun filterEarthquakeInfoByAlt(source: EarthquakeInfoData?): EarthquakeInfoData?

    fun filterDataBeanByMode(source: EarthquakeInfoData.DataBean?): EarthquakeInfoData.DataBean?

    fun filterDataBeanByAlt(source: EarthquakeInfoData.DataBean?): EarthquakeInfoData.DataBean?

    fun filterDataBeanSecondary(source: EarthquakeInfoData.DataBean?): EarthquakeInfoData.DataBean?

    fun filterDataBean(source: EarthquakeInfoData.DataBean?): EarthquakeInfoData.DataBean?

    fun filterEarthquakeInfo(source: EarthquakeInfoData?): EarthquakeInfoData?

    fun filterAddress(source: EarthquakeAddress?): EarthquakeAddress?

    fun filterNetworkLocation(source: Location?): Location?

    fun adjustNetworkLocation(source: Location?): Location?

    fun filterGpsLocation(source: Location?): Location?

    fun adjustGpsLocation(source: Location?): Location?

    fun throwLocationManagerSecurityError()

    /**
     * These return nothing; their only effect is whether they throw.
     */
    fun throwLocationManagerRuntimeError()

    fun throwLocationUpdatesSecurityError()

    fun throwLocationUpdatesRuntimeError()

    fun filterNotificationManagerAlt(source: NotificationManager?): NotificationManager?

    fun filterNotificationManager(source: NotificationManager?): NotificationManager?

    fun filterStringValue(source: String?): String?
}
