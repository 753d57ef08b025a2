/*
 * Reports the device's connectivity and passes network-change events on to a listener.
 * NetworkStateReceiver handles the connectivity-change broadcast. ConnectivityCallback is
 * registered once with ConnectivityManager as the default-network callback. Both notify
 * NetworkConnectListener, but the callback does so only from onAvailable. getNetworkType,
 * isNetworkConnected and isWifiNetwork each read the active NetworkInfo on every call, and return
 * "UNKNOWN", false or false when it is missing. The only shared state is the stored callback,
 * which limits registerNetworkCallback to one registration per process.
 */
package com.oplus.nearx.track.internal.utils

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import app.device.util.LogManager
import app.device.util.TrackLogger

object NetworkUtil {

    /**
     * Called from both the broadcast receiver and the connectivity callback whenever they see a
     * network change.
     */
    interface NetworkConnectListener {
        fun onNetworkStatusChanged()
    }

    /**
     * Holds the one registered callback. Nothing in this object clears it, so once it is set,
     * later registerNetworkCallback calls are ignored, even when they pass a different listener.
     */
    private var networkCallback: NetworkUtil.ConnectivityCallback? = null

    /**
     * 监听网络变化广播
     */
    class NetworkStateReceiver : BroadcastReceiver() {

        /**
         * Set by whoever creates the receiver. While it is null, change broadcasts are only
         * logged.
         */
        var connectListener: NetworkConnectListener? = null

        /**
         * Returns early without a context because isNetworkConnected needs one for the log line.
         * Broadcasts with any other action are ignored.
         */
        override fun onReceive(context: Context?, intent: Intent?) {

            if (context == null) {
                return
            }

            // Putting the constant first means a null intent or null action simply fails the
            // comparison.
            if ("android.net.conn.CONNECTIVITY_CHANGE" == intent?.action) {
                TrackLogger.debug(
                    LogManager.getLogger(),
                    "TrackUpload",
                    "The network status changes, upload data. NetworkConnectedStatus = ${isNetworkConnected(
                        context
                    )}"
                )
                // 当网络链接重新打开后，自动上传数据
                connectListener?.onNetworkStatusChanged()
            }
        }
    }

    /**
     * The listener is fixed at construction. Only onAvailable notifies it; capability changes and
     * loss are only logged.
     */
    class ConnectivityCallback(private var connectListener: NetworkConnectListener?) :
            ConnectivityManager.NetworkCallback() {
        /**
         * Called when a default network becomes usable, so a return of connectivity triggers the
         * listener.
         */
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            TrackLogger.debug(
                LogManager.getLogger(),
                "TrackUpload",
                "onAvailable is calling, The network status changes, upload data."
            )
            connectListener?.onNetworkStatusChanged()
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            TrackLogger.debug(LogManager.getLogger(), "TrackUpload", "onCapabilitiesChanged is calling.")
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            TrackLogger.debug(LogManager.getLogger(), "TrackUpload", "onLost is calling.")
        }
    }
    /**
     * 获取网络类型
     *
     * @param context
     * @return String: 网络类型(2G, 3G, 4G, 5G, WIFI, UNKNOWN)
     */
    fun getNetworkType(context: Context): String {
        // Returns early when no network is active, so the type lookup below runs only while some
        // network is present.
        if (!isNetworkConnected(context)) {
            return "UNKNOWN"
        }
        // Remains 0 if the lookup throws or the type is neither WiFi nor mobile. 0 maps to
        // "UNKNOWN".
        var subtype = 0
        try {
            val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            val type = networkInfo?.type
            TrackLogger.debug(
                LogManager.getLogger(),
                "NetworkUtil",
                "getNetworkType type=[" + networkInfo?.type + "], " +
                        "subtype=[" + networkInfo?.subtype + "], =[" + networkInfo?.subtypeName + ']'
            )
            // WiFi is marked with -101, which mapSubtypeToGeneration passes through unchanged. For
            // example, WiFi gives -101, then -101, then "WIFI", while a mobile LTE subtype gives
            // 3, then "4G".
            if (type == ConnectivityManager.TYPE_WIFI) {
                subtype = -101
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                // Reached only when type matched TYPE_MOBILE, so networkInfo is non-null; the
                // check satisfies Kotlin's null typing.
                if (networkInfo != null) {
                    subtype = networkInfo.subtype
                }
            }
        } catch (e: Exception) {
            TrackLogger.warn(
                LogManager.getLogger(),
                "NetworkUtil",
                "getNetworkType error=[" + LogManager.getStackTraceString(e) + "]"
            )
        }
        // Mobile subtypes are grouped by generation first, so all the subtypes in one generation
        // share a single label.
        val networkGeneration = mapSubtypeToGeneration(subtype)
        return when (networkGeneration) {
            1 -> "2G"
            2 -> "3G"
            3 -> "4G"
            4 -> "5G"
            -101 -> "WIFI"
            else -> "UNKNOWN"
        }
    }

    /* maps a list of subtypes to a subtype generation -- TelephonyManager defines
     * the different subtypes. This method maps them to the generations
     * 1 (2G), 2 (3G), 3 (4G) and 4 (5G); 0 means unknown.
     */
    @Suppress("DEPRECATION")
    private fun mapSubtypeToGeneration(networkType: Int): Int {
        // Any subtype not listed here, including values added in later platform releases, falls to
        // the else branch and yields 0.
        return when (networkType) {
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_IDEN,
            TelephonyManager.NETWORK_TYPE_GPRS -> 1

            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EHRPD -> 2

            TelephonyManager.NETWORK_TYPE_LTE -> 3

            TelephonyManager.NETWORK_TYPE_NR ->
                4

            // The explicit unknown type and the else branch both give 0. The WiFi marker -101 from
            // getNetworkType passes through as -101.
            TelephonyManager.NETWORK_TYPE_UNKNOWN -> 0

            // 设置WIFI的值为-101
            -101 -> -101
            else -> 0
        }
    }

    /**
     * 判断网络连接状态
     *
     * @param context
     * @return boolean: true已链接，false未链接
     */
    @SuppressLint("MissingPermission")
    fun isNetworkConnected(context: Context): Boolean {
        // Starts as false, so a missing service, no active network or an exception all report "not
        // connected".
        var isNetworkConnected = false
        try {
            val connectivityManager =
                    context.getSystemService(
                        Context.CONNECTIVITY_SERVICE
                    ) as ConnectivityManager?
            if (connectivityManager != null) {
                val networkInfo = connectivityManager.activeNetworkInfo
                if (networkInfo != null) {
                    // A network that is only available also counts as connected, so this can be
                    // true before the connection is fully up.
                    isNetworkConnected = networkInfo.isAvailable || networkInfo.isConnected
                }
            }
        } catch (e: Exception) {
            TrackLogger.warn(
                LogManager.getLogger(),
                "NetworkUtil",
                "isNetworkConnected exception"
            )
        }
        return isNetworkConnected
    }

    /**
     * Accepts a null context and returns false for it. Otherwise it returns true only when the
     * active network's type name is WIFI.
     */
    fun isWifiNetwork(context: Context?): Boolean {
        if (context == null) {
            TrackLogger.warn(
                LogManager.getLogger(),
                "NetworkUtil",
                "isWifiNetwork, context is null, return it."
            )
            return false
        }
        // 2 is getActiveNetworkKind's code for WiFi.
        return 2 == getActiveNetworkKind(context)
    }

    /**
     * 获取活动的网络类型，wifi或者手机网络
     *
     * @param context Context对象
     * @return 0: 没有网络，1：手机网络，2：wifi
     */
    @SuppressLint("MissingPermission")
    private fun getActiveNetworkKind(context: Context?): Int {
        // Remains 0 for a null context, for no active network, or for a type name other than WIFI
        // or MOBILE.
        var networkKind = 0
        if (context != null) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val networkInfo = manager?.activeNetworkInfo
            if (networkInfo != null) {
                val typeName = networkInfo.typeName
                // The type name is matched without regard to case.
                if ("WIFI".equals(typeName, ignoreCase = true)) {
                    networkKind = 2
                } else if ("MOBILE".equals(typeName, ignoreCase = true)) {
                    networkKind = 1
                }
            }
        }
        return networkKind
    }

    /**
     * 注册网络监听
     */
    fun registerNetworkCallback(context: Context, connectListener: NetworkConnectListener) {
        // If the service is null, the callback is still stored but registration is skipped, and
        // the null check below then skips registration on later calls too.
        val manager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (networkCallback == null) {
            networkCallback = ConnectivityCallback(connectListener)
            // registerDefaultNetworkCallback follows whichever network the system currently uses
            // as default, not one fixed network.
            manager?.registerDefaultNetworkCallback(networkCallback!!)
            TrackLogger.debug(
                LogManager.getLogger(),
                "TrackUpload",
                "Register ConnectivityManager"
            )
        }
    }

}
