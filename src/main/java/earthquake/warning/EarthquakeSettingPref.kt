/*
 * Persists earthquake-warning settings in three stores: the encrypted brivitor_config preferences
 * hold the parsed address, coordinates, intensity threshold, register time and the JSON lists;
 * defaultPrefs holds the flash, notification and local warning toggles; systemSettings holds the
 * system-wide warning switch as 1 or 0. Getters fall back to fixed defaults when a key is absent.
 * isEarthquakeWarningOn reads the system switch first and seeds it from the local toggle when it
 * is missing, and both combined checks go through it. The list readers parse JSON from
 * preferences, and the forbid list is also weighed against bundled resources.
 */
package earthquake.warning

import android.content.Context
import android.location.Location
import com.brivitor.sdk.utils.PreferencesHelper
import com.oplus.earthquake.data.EarthquakeAddress
import com.oplus.earthquake.data.GovForbidWarningData
import com.oplus.earthquake.data.GovSignatureData
import com.oplus.earthquake.utils.EQWarningUtils
import com.oplus.sos.utils.EncryptDataPrefs
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.PrefsAccess
import com.oplus.sos.utils.GlobalSettings
import com.oplus.sos.utils.SosPrefs
import app.earthquake2.EarthquakeTestManager
import earthquake.R
import satellite.AppContextHolder
import sos.prefs.BrivitorPrefs

/**
 * 地震预警偏好设置
 */
open class EarthquakeSettingPref(
    context: Context = AppContextHolder.get(),
    private val systemSettings: GlobalSettings = GlobalSettings.system,
    private val defaultPrefs: PrefsAccess = SosPrefs
) : EncryptDataPrefs(context) {
    override fun getEncryptorDecryptor(): String = PreferencesHelper.getEncryptorDecryptor()

    override fun isAllValueNeedEncrypt(): Boolean = false

    override fun getSharedPreferencesName(): String = BRIVITOR_CONFIG_NAME

    /**
     * Only latitude and longitude are listed for encryption; the place names and every other key
     * here are not listed.
     */
    override fun getKeysNeedEncryptSet(): Set<String> = setOf(
        KEY_LATITUDE,
        KEY_LONGITUDE
    )
    override fun getLogTag(): String = TAG

    /**
     * Coordinates are narrowed to Float, so values read back by getSavedAddress keep only float
     * precision; the Location's time is kept under location_update_time and restored into the
     * rebuilt Location.
     */
    open fun saveAddress(earthquakeAddress: EarthquakeAddress) {
        putString(KEY_COUNTY, earthquakeAddress.county)
        putString(KEY_CITY, earthquakeAddress.city)
        putString(KEY_PROVINCE, earthquakeAddress.province)
        putFloat(KEY_LATITUDE, earthquakeAddress.location.latitude.toFloat())
        putFloat(KEY_LONGITUDE, earthquakeAddress.location.longitude.toFloat())
        putLong(KEY_LOCATION_UPDATE_TIME, earthquakeAddress.location.time)
    }

    open fun getSavedAddress(): EarthquakeAddress {
        val county = getString(KEY_COUNTY, "")
        val city = getString(KEY_CITY, "")
        val province = getString(KEY_PROVINCE, "")
        // 200.0 lies outside both valid ranges (latitude ±90, longitude ±180), so a never-saved
        // address comes back with an impossible position, empty place names and time 0.
        val latitude = getFloat(KEY_LATITUDE, 200.0f)
        val longitude = getFloat(KEY_LONGITUDE, 200.0f)
        val locationUpdateTime = getLong(KEY_LOCATION_UPDATE_TIME, 0L)
        val location = Location("").apply {
            this.latitude = latitude.toDouble()
            this.longitude = longitude.toDouble()
            this.time = locationUpdateTime
        }
        return EarthquakeAddress(province, city, county, location)
    }

    fun setLastRegisterTime(time: Long) {
        putLong(KEY_LAST_REGISTER_TIME, time)
    }

    fun getLastRegisterTime(): Long {
        return getLong(KEY_LAST_REGISTER_TIME, 0)
    }

    // 设置预警强度阈值
    fun setIntensityThreshold(scale: Float) {
        putFloat(KEY_SCALE, scale)
    }

    // 获取预警强度阈值
    fun getIntensityThreshold(): Float {
        return getFloat(KEY_SCALE, 2.0f)
    }

    // 获取是否需要解析地址
    fun isLocationNeedParse(): Boolean {
        return getBoolean(KEY_LOCATION_NEED_PARSE, true)
    }

    //设置是否开启手电闪烁
    fun setWarningFlashEnabled(enable: Boolean) {
        // The flash and notification toggles are stored in defaultPrefs, not in the brivitor_config
        // file that holds the address.
        defaultPrefs.putBoolean(KEY_FLASH, enable)
    }

    // 获取是否开启手电闪烁
    fun isWarningFlashEnabled(): Boolean {
        return defaultPrefs.getBoolean(KEY_FLASH, false)
    }

    // 判断地震预警和手电闪烁是否开启
    fun isWarningAndFlashOn(): Boolean {
        return isWarningFlashEnabled() && isEarthquakeWarningOn()
    }

    // 设置是否展示地震预警通知
    fun setWeakNotificationEnabled(enable: Boolean) {
        defaultPrefs.putBoolean(KEY_WEAK, enable)
    }

    // 获取是否展示地震预警通知
    fun isWeakNotificationEnabled(): Boolean {
        return defaultPrefs.getBoolean(KEY_WEAK, true)
    }

    // 判断地震预警和展示地震预警提示是否开启
    fun isWarningFullyEnabled(): Boolean {
        return isWeakNotificationEnabled() && isEarthquakeWarningOn()
    }

    // 设置系统地震预警是否开启
    fun setSystemWarningSwitch(result: Boolean) {
        // The system switch is an int, 1 for on and 0 for off; -1 appears only as the "not
        // present" default read by isEarthquakeWarningOn.
        systemSettings.putInt(KEY_EARTHQUAKE_SETTINGS, if (result) 1 else 0)
    }

    // 获取系统地震预警是否开启，系统设置中无值时取本地设置并同步到系统设置
    fun isEarthquakeWarningOn(): Boolean {
        // Example: if the system key was never written, getInt returns -1, so the local toggle
        // (default false) is returned and written back as 0 or 1, and the next call reads the
        // system value directly; any stored value other than 1 counts as off.
        val ret = KEY_EARTHQUAKE_SETTINGS.let {
            systemSettings.getInt(it, -1)
        }
        if (ret == -1) {
            return defaultPrefs.getBoolean(KEY_ENABLE_EARTHQUAKE_WARNING, false).also {
                setSystemWarningSwitch(it)
            }
        }
        return (ret == 1).also {
            LogUtil.logDebugTagged(TAG, "Earthquake Warning switch is on = $it")
        }
    }

    // 设置地震预警是否开启，同时同步到系统设置
    fun setWarningEnabled(enable: Boolean) {
        // The local toggle is written before it is mirrored to the system switch, so the fallback
        // in isEarthquakeWarningOn agrees with the system value.
        defaultPrefs.putBoolean(KEY_ENABLE_EARTHQUAKE_WARNING, enable)
        setSystemWarningSwitch(enable)
    }

    fun getLocateExpireTime(): Int {
        // Without a stored value the expire time is 500.
        return getInt(KEY_LOCATE_EXPIRE_TIME,500)
    }

    /**
     * 读取灾害预警发布平台名单，sp中名单版本高于本地版本时使用sp名单（sp无数据时为空列表），否则使用本地名单
     * @param [key]：sp中名单使用的key值
     */
    open fun getGovForbidWarningList(key: String = KEY_GOV_FORBID_WARNING_LIST): List<String> {
        // The stored JSON defaults to an empty string; parse failures are caught below and leave
        // the sp data null.
        val spGovForbidWarningStringGson = getString(key, "")
        val localForbidWarningList =
            context.resources.getStringArray(R.array.pref_earthquake_gov_forbid_warning).toList()
        val localVersion = context.resources.getInteger(R.integer.pref_earthquake_gov_forbid_warning_version)
        var spGovForbidWarningData: GovForbidWarningData? = null
        var govForbidWarningList: List<String>
        try {
            spGovForbidWarningData = EQWarningUtils.changeGsonToBean(
                spGovForbidWarningStringGson,
                GovForbidWarningData::class.java
            )
        } catch (e: Exception) {
            // Logs under the class name of the frame that threw, with its line and method, instead
            // of TAG; the exception is not rethrown.
            val element = e.stackTrace[0]
            LogUtil.logErrorTagged(
                element.className,
                "line:${element.lineNumber} ${element.methodName} ${e.message}"
            )
        }
        LogUtil.logDebugTagged(TAG, "spVersion = ${spGovForbidWarningData?.version}")
        // A missing or unparsable sp entry yields version -1 before it passes through
        // EarthquakeTestManager.resolveSampleInterval.
        val spVersion = spGovForbidWarningData?.version ?: -1
        // The sp list wins only when the resolved version is strictly greater than the bundled
        // one: with local version 3, a resolved 4 selects the sp data (an empty list if its data
        // is null), while 3 or lower selects the bundled string array.
        if (localVersion < EarthquakeTestManager.resolveSampleInterval(spVersion)) {
            govForbidWarningList = spGovForbidWarningData?.data ?: emptyList()
        } else {
            govForbidWarningList = localForbidWarningList
        }
        return govForbidWarningList
    }

    /**
     * 读取sp中的签名名单，sp中无数据或解析失败时返回空列表
     * @param [key]：sp中名单使用的key值
     */
    open fun getGovSignatureList(key: String = KEY_GOV_SIGNATURE_LIST): List<GovSignatureData.DataBean> {
        // Unlike the forbid list there is no bundled fallback or version check, so an empty or
        // unparsable entry gives an empty list.
        val spGovSignatureListStringGson = getString(key, "")
        var govSignatureData: GovSignatureData? = null
        try {
            govSignatureData = EQWarningUtils.changeGsonToBean(
                spGovSignatureListStringGson,
                GovSignatureData::class.java
            )
        } catch (e: Exception) {
            val element = e.stackTrace[0]
            LogUtil.logErrorTagged(
                element.className,
                "line:${element.lineNumber} ${element.methodName} ${e.message}"
            )
        }
        return govSignatureData?.data ?: emptyList()
    }

    companion object {
        private const val TAG = "EQWaring_EarthQuakeSettingPref"
        private const val BRIVITOR_CONFIG_NAME = "brivitor_config"
        private const val KEY_ENABLE_EARTHQUAKE_WARNING = "pref_key_earthquake_warning"
        private const val KEY_EARTHQUAKE_SETTINGS =
            "setting_key_com_oplus_sos_earthquake_warning"
        private const val KEY_PROVINCE = "province"
        private const val KEY_CITY = "city"
        private const val KEY_COUNTY = "county"
        private const val KEY_LATITUDE = "latitude"
        private const val KEY_LONGITUDE = "longitude"
        private const val KEY_SCALE = "intensity_threshold"
        private const val KEY_LAST_REGISTER_TIME = "last_register_init"
        private const val KEY_FLASH = "pref_key_warning_flash"
        private const val KEY_LOCATION_NEED_PARSE = "is_location_need_parse"
        private const val KEY_WEAK = "pref_key_earthquake_weak_notification"
        private const val KEY_GOV_FORBID_WARNING_LIST = "gov_forbid_warning_list_key"
        private const val KEY_GOV_SIGNATURE_LIST = "gov_signature_list_key"
        private const val KEY_LOCATE_EXPIRE_TIME = "locate_expire_time"
        private const val KEY_LOCATION_UPDATE_TIME = "location_update_time" //记录解析地址时的定位发生时间

        /**
         * JvmStatic lets Java callers use EarthquakeSettingPref.isSupported() without going
         * through Companion.
         */
        @JvmStatic
        fun isSupported(): Boolean {
            return BrivitorPrefs.isTestEnvironment()
        }
    }
}
