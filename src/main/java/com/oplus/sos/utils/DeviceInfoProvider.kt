/*
 * Supplies device identifiers and Wi-Fi scan summaries. The auid and ouid values use a
 * read-through cache: SosPrefs is checked first, and only on a miss is HeytapIDSDK queried through
 * isOpenIdSupported, which initialises the SDK if needed and honours BuildFlags.disableOpenId. A
 * fetched value is stored, so later calls skip the SDK. Both Wi-Fi string builders share
 * getTopScanResults, so its permission checks, de-duplication and signal ordering shape both
 * results.
 */
package com.oplus.sos.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.heytap.openid.sdk.HeytapIDSDK
import satellite.AppContextHolder
import satellite.BuildFlags

object DeviceInfoProvider {

    private const val KEY_AUID = "auid_value"
    private const val KEY_OUID = "ouid_value"

    /**
     * Returns "" rather than null when neither the cache nor the SDK has a value; a null fetch is
     * not stored, so the SDK is asked again on the next call.
     */
    fun getAuid(): String {
        var value = SosPrefs.getString(KEY_AUID, "")
        if (value.isNullOrEmpty()) {
            value = fetchAuid()
            if (value != null) {
                saveAuid(value)
            }
        }
        LogUtil.logDebugTagged("PhoneInfoUtil", "auid is null? ${value.isNullOrEmpty()}")
        return value ?: ""
    }

    /**
     * Any Exception, including the one !! throws when there is no application context, is logged
     * and turned into null.
     */
    private fun fetchAuid(): String? = try {
        val context = AppContextHolder.get()!!
        if (isOpenIdSupported(context)) HeytapIDSDK.getAUID(context) else null
    } catch (throwable: Exception) {
        logSilentFailure(throwable)
        null
    }

    fun getOuid(): String {
        var value = SosPrefs.getString(KEY_OUID, "")
        if (value.isNullOrEmpty()) {
            value = fetchOuid()
            if (value != null) {
                saveOuid(value)
            }
        }
        LogUtil.logDebugTagged("PhoneInfoUtil", "ouid is null? ${value.isNullOrEmpty()}")
        return value ?: ""
    }

    private fun fetchOuid(): String? = try {
        val context = AppContextHolder.get()!!
        if (isOpenIdSupported(context)) HeytapIDSDK.getOUID(context) else null
    } catch (throwable: Exception) {
        logSilentFailure(throwable)
        null
    }

    /**
     * Converts a slot to a one-based number, with 0 meaning no slot: slot 0 gives 1, slot 1 gives
     * 2, and a negative slot such as -1 gives 0.
     */
    fun nextIndex(subId: Int): Int {
        val slot = SimInfoManager().getSlotIndexForSubId(subId)
        return if (slot >= 0) slot + 1 else 0
    }

    /**
     * Gives "" when Wi-Fi is off or nothing is visible; otherwise it gives up to ten entries,
     * strongest first, as BSSID,level joined by |, for example b1,-40|b2,-67.
     */
    fun getWifiScanInfo(): String {
        if (!isWifiEnabled2()) return ""
        val results = getTopScanResults(10)
        if (results.isEmpty()) return ""
        return buildString {
            results.forEachIndexed { index, result ->
                if (index > 0) append("|")
                append(result.BSSID).append(",").append(result.level)
            }
        }
    }

    fun getWifiBssids(): String {
        val results = getTopScanResults(10)
        if (results.isEmpty()) return ""
        return buildString {
            results.forEachIndexed { index, result ->
                if (index > 0) append("|")
                append(result.BSSID)
            }
        }
    }

    /** 按 BSSID 去重后按信号强度降序排列，limit 大于 0 时只取前 limit 个。 */
    @SuppressLint("MissingPermission")
    fun getTopScanResults(limit: Int): MutableList<ScanResult> {
        val context = AppContextHolder.get()
        val topResults = ArrayList<ScanResult>()
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return topResults
        }
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val scanResults = wifiManager.scanResults
        if (scanResults.isEmpty()) return topResults
        val seenBssids = HashSet<String>()
        // HashSet.add returns false for a repeat, so the first result seen for each BSSID is kept
        // whatever its level.
        scanResults.forEach { result ->
            if (seenBssids.add(result.BSSID)) {
                topResults.add(result)
            }
        }
        if (topResults.size > 1) {
            topResults.sortWith { left, right -> compareValues(right.level, left.level) }
        }
        // For example, 15 unique networks with limit 10 yield the strongest 10 as a subList view
        // backed by topResults.
        return if (limit > 0) topResults.subList(0, topResults.size.coerceAtMost(limit)) else topResults
    }

    private fun isOpenIdSupported(context: Context): Boolean {
        // The flag is checked before init, so with it set the SDK is not initialised on this path.
        if (BuildFlags.disableOpenId) return false
        if (!HeytapIDSDK.hasInit) {
            HeytapIDSDK.init(context)
        }
        return HeytapIDSDK.isSupported()
    }

    fun isSetupComplete(context: Context): Boolean {
        return Settings.Secure.getInt(context.contentResolver, "user_setup_complete", 0) == 1
    }

    private fun isWifiEnabled2(): Boolean {
        val context = AppContextHolder.get().applicationContext
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.isWifiEnabled
    }

    private fun saveAuid(value: String) {
        SosPrefs.putString(KEY_AUID, value)
    }

    private fun saveOuid(value: String) {
        SosPrefs.putString(KEY_OUID, value)
    }
}
