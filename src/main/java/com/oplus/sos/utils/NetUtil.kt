/*
 * Answers connectivity questions using ConnectivityManager and a GlobalSettings reader. Both come
 * in through the constructor with application-wide defaults, so they can be swapped.
 */
package com.oplus.sos.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import satellite.AppContextHolder

/**
 * 网络工具类
 */
class NetUtil (private val context: Context = AppContextHolder.getApplicationContext(),
               private val systemSettings: GlobalSettings = GlobalSettings.global){

    /** 判断网络是否可用
     *
     * @return true：可用 false：不可用
     */
    fun isNetworkAvailable(): Boolean {
        // Stays false if any step below throws.
        var isNetUsable = false
        try {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // With no active network, the method returns false at once.
            val network = manager.activeNetwork ?: return false
            val networkCapabilities = manager.getNetworkCapabilities(network)
            // Counts only a network the system has validated, not one that is merely connected.
            // Null capabilities give false.
            isNetUsable = networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)?:false
            LogUtil.logDebugTagged(TAG, "isNetworkAvailable, isNetUsable = $isNetUsable")
        } catch (e: Exception) {
            LogUtil.logDebugTagged(TAG, "isNetworkAvailable occurs exception, e = ${e.message}")
        }
        return isNetUsable
    }

    fun isAirplaneModeOn(): Boolean {
        // Any non-zero value means on. A missing setting reads as 0, which means off.
        return systemSettings.getInt(Settings.Global.AIRPLANE_MODE_ON, 0) != 0
    }

    /**
     * The ConnectivityManager type of the active network (TYPE_MOBILE 0, TYPE_WIFI 1, ...), or -1
     * when there is none.
     */
    @Suppress("DEPRECATION")
    fun getNetworkType(): Int {
        // A failed cast or no active network gives -1.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.type ?: -1
    }

    companion object {
        private const val TAG: String = "NetUtil"
    }
}
