/*
 * Preference-driven test hook: every method first reads the list of active test numbers from
 * shared preferences. When a specific number is present, the method overrides a value, drops an
 * object to null, shifts a location's time or coordinates, or throws. The numbers come from a
 * comma-separated string plus one single integer. The list is re-read on every call, so editing
 * the preferences takes effect on the next hook call. With no matching number, each method behaves
 * like the pass-through default.
 */
package app.earthquake2

import android.app.NotificationManager
import android.location.Location
import com.brivitor.sdk.utils.PreferencesHelper
import com.oplus.earthquake.data.EarthquakeAddress
import com.oplus.earthquake.data.EarthquakeInfoData
import com.oplus.sos.utils.LogUtil
import earthquake.warning.EarthquakeSettingPref
import satellite.AppContextHolder

class EarthquakeTestHooks : EarthquakeTestHook {
    override fun resolveEnabledFlag(defaultValue: Boolean): Boolean {
        val numbers = getTestNumbers()
        // Overrides only toward true; a default of true stays true whatever the numbers.
        return if (numbers.contains(2131)) true else defaultValue
    }

    override fun resolveBooleanFlag(defaultValue: Boolean): Boolean {
        val numbers = getTestNumbers()
        return if (numbers.contains(2031)) true else defaultValue
    }

    override fun resolveGovType(defaultType: String): String {
        val numbers = getTestNumbers()
        return if (numbers.contains(1024)) "govList" else defaultType
    }

    override fun resolveSpeedFloat(defaultValue: Float): Float {
        val numbers = getTestNumbers()
        return if (numbers.contains(3063)) 0.0f else defaultValue
    }

    override fun resolveSignatureType(defaultType: String): String {
        val numbers = getTestNumbers()
        return if (numbers.contains(1025)) "signature" else defaultType
    }

    override fun resolveIntValue(defaultValue: Int): Int {
        val numbers = getTestNumbers()
        return if (numbers.contains(1033)) 1 else defaultValue
    }

    override fun resolveSampleInterval(defaultInterval: Int): Int {
        val numbers = getTestNumbers()
        // Either of two numbers forces an interval of 2; with both listed the result is still 2.
        return if (numbers.contains(2111) || numbers.contains(2123)) 2 else defaultInterval
    }

    override fun resolveUnknownTypeName(defaultName: String): String {
        val numbers = getTestNumbers()
        return if (numbers.contains(1023)) "unknown type" else defaultName
    }

    override fun resolveAccuracyFloat(defaultValue: Float): Float {
        val numbers = getTestNumbers()
        return if (numbers.contains(3053)) 0.0f else defaultValue
    }

    override fun filterEarthquakeInfoByMode(source: EarthquakeInfoData?): EarthquakeInfoData? {
        val numbers = getTestNumbers()
        // Returns null instead of the source; the source object itself is not changed.
        return if (numbers.contains(3051)) null else source
    }

    override fun filterEarthquakeInfoByAlt(source: EarthquakeInfoData?): EarthquakeInfoData? {
        val numbers = getTestNumbers()
        return if (numbers.contains(3061)) null else source
    }

    override fun filterDataBeanByMode(source: EarthquakeInfoData.DataBean?): EarthquakeInfoData.DataBean? {
        val numbers = getTestNumbers()
        return if (numbers.contains(3052)) null else source
    }

    override fun filterDataBeanByAlt(source: EarthquakeInfoData.DataBean?): EarthquakeInfoData.DataBean? {
        val numbers = getTestNumbers()
        return if (numbers.contains(3062)) null else source
    }

    override fun filterDataBeanSecondary(source: EarthquakeInfoData.DataBean?): EarthquakeInfoData.DataBean? {
        val numbers = getTestNumbers()
        return if (numbers.contains(1032)) null else source
    }

    override fun filterDataBean(source: EarthquakeInfoData.DataBean?): EarthquakeInfoData.DataBean? {
        val numbers = getTestNumbers()
        return if (numbers.contains(2143)) null else source
    }

    override fun filterEarthquakeInfo(source: EarthquakeInfoData?): EarthquakeInfoData? {
        val numbers = getTestNumbers()
        return if (numbers.contains(2142)) null else source
    }

    override fun filterAddress(source: EarthquakeAddress?): EarthquakeAddress? {
        val numbers = getTestNumbers()
        // Checks run in a fixed order and the first match wins: the exception, then null, then
        // zeroed coordinates, then the older time. With [2054, 2055], only the coordinates are
        // zeroed.
        if (numbers.contains(2051)) {
            // A plain Exception escapes to the caller; nothing here catches it.
            throw Exception("test SmartScene Exception")
        }
        if (numbers.contains(2101) || numbers.contains(2056)) {
            return null
        }
        if (numbers.contains(2054)) {
            // Mutates the passed address's location in place, so the caller's object changes too;
            // a null source is returned as null.
            source?.let {
                it.location.latitude = 0.0
                it.location.longitude = 0.0
            }
            return source
        }
        if (numbers.contains(2055)) {
            // Moves the time field back by 1000 times the locate-expire value, so a value of 60
            // subtracts 60000.
            source?.let { it.location.time -= EarthquakeSettingPref().getLocateExpireTime() * 1000 }
            return source
        }
        return source
    }

    override fun filterNetworkLocation(source: Location?): Location? {
        val numbers = getTestNumbers()
        // 2101 drops network and GPS locations and addresses alike, while 2073 affects only this
        // method.
        return if (numbers.contains(2101) || numbers.contains(2073)) null else source
    }

    override fun adjustNetworkLocation(source: Location?): Location? {
        val numbers = getTestNumbers()
        if (numbers.contains(2101) || numbers.contains(2061)) {
            return null
        }
        if (numbers.contains(2062)) {
            // Same time shift as for the address, applied to the Location itself in place.
            source?.let { it.time -= EarthquakeSettingPref().getLocateExpireTime() * 1000 }
            return source
        }
        return source
    }

    override fun filterGpsLocation(source: Location?): Location? {
        val numbers = getTestNumbers()
        return if (numbers.contains(2101) || numbers.contains(2074)) null else source
    }

    override fun adjustGpsLocation(source: Location?): Location? {
        val numbers = getTestNumbers()
        if (numbers.contains(2101) || numbers.contains(2063)) {
            return null
        }
        // Ages the GPS fix the same way; this is checked only after the null cases, so 2063
        // together with 2064 yields null.
        if (numbers.contains(2064)) {
            source?.let { it.time -= EarthquakeSettingPref().getLocateExpireTime() * 1000 }
            return source
        }
        return source
    }

    override fun throwLocationManagerSecurityError() {
        val numbers = getTestNumbers()
        // The security and runtime variants use distinct numbers, so each failure path can be
        // forced alone.
        if (numbers.contains(2065)) {
            throw SecurityException("test LocationManager Security Exception")
        }
    }

    override fun throwLocationManagerRuntimeError() {
        val numbers = getTestNumbers()
        if (numbers.contains(2066)) {
            throw RuntimeException("test LocationManager Runtime Exception")
        }
    }

    override fun throwLocationUpdatesSecurityError() {
        val numbers = getTestNumbers()
        if (numbers.contains(2071)) {
            throw SecurityException("test LocationUpdates Security Exception")
        }
    }

    override fun throwLocationUpdatesRuntimeError() {
        val numbers = getTestNumbers()
        if (numbers.contains(2072)) {
            throw RuntimeException("test LocationUpdates Runtime Exception")
        }
    }

    override fun filterNotificationManagerAlt(source: NotificationManager?): NotificationManager? {
        val numbers = getTestNumbers()
        return if (numbers.contains(3066)) null else source
    }

    override fun filterNotificationManager(source: NotificationManager?): NotificationManager? {
        val numbers = getTestNumbers()
        return if (numbers.contains(3056)) null else source
    }

    override fun filterStringValue(source: String?): String? {
        val numbers = getTestNumbers()
        return if (numbers.contains(2141)) null else source
    }

    /**
     * Reads a single number stored apart from the list, defaulting to 1 when unset.
     */
    private fun getTestNumber(): Int {
        // Initializes the helper with the application context before every read, as getTestNumbers
        // also does.
        PreferencesHelper.init(AppContextHolder.getApplicationContext())
        val number = PreferencesHelper.getInt("eq_test_number", 1)
        LogUtil.logDebugTagged("EQWaring_Test", "getTestNumber:$number")
        return number
    }

    private fun getTestNumbers(): MutableList<Int> {
        PreferencesHelper.init(AppContextHolder.getApplicationContext())
        // Empty when unset; otherwise the string holds numbers separated by commas.
        val joined = PreferencesHelper.getString("eq_test_numbers", "")
        LogUtil.logDebugTagged("EQWaring_Test", "getTestNumbers:$joined")
        // Tokens that do not parse as Int are dropped, including empty ones and ones with spaces;
        // "2031, x,2142" yields [2031, 2142].
        val parsed =
            joined.split(",")
                .mapNotNull { token ->
                    runCatching { token.toInt() }.getOrNull()
                }
        // The single number is always appended, so the list is never empty; with the string
        // "2031,2142" and the int unset, the result is [2031, 2142, 1].
        return (parsed + getTestNumber()).toMutableList()
    }
}
