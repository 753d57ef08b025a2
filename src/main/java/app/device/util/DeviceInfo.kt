package app.device.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.telephony.TelephonyManager
import app.track.AppRuntime
import com.oplus.nearx.track.internal.common.content.DefaultApkBuildInfo
import com.oplus.os.OplusBuild
import java.util.Locale
import java.util.UUID

/**
 * The device and app facts that go into the head of each track event: build, OS, carrier, region,
 * user, app version, and the device ids ([DefaultApkBuildInfo]: open ids and client id).
 */
class DeviceInfo {
    companion object {
        private const val PREFS = "track_device"
        private const val KEY_APP_UUID = "app_uuid"

        private val context: Context get() = AppRuntime.getContext()

        private val buildInfo by lazy { DefaultApkBuildInfo(context) }

        private val packageInfo by lazy {
            runCatching { context.packageManager.getPackageInfo(context.packageName, 0) }.getOrNull()
        }

        fun getClientId(): String = buildInfo.getKey()

        /** The kind of client id sent: the local id when the client-id service gives one. */
        fun getClientType(): String = if (buildInfo.getName().isNotEmpty()) "localId" else ""

        fun getOuid(): String = buildInfo.getTarget()?.ouid ?: ""

        fun getDuid(): String = buildInfo.getTarget()?.duid ?: ""

        fun getBrand(): String = Build.BRAND ?: ""

        fun getModel(): String = Build.MODEL ?: ""

        fun getPlatform(): String = Build.HARDWARE ?: ""

        fun getOsVersion(): String = OplusBuild.getOplusOSVERSION().toString()

        fun getRomVersion(): String = Build.DISPLAY ?: ""

        fun getAndroidVersion(): String = Build.VERSION.RELEASE ?: ""

        fun getCarrier(context: Context): String = telephony(context)?.networkOperatorName ?: ""

        /** The SIM's operator code (MCC and MNC), which the event blacklist's operation list names. */
        fun getOperation(): String = telephony(context)?.simOperator ?: ""

        fun getRegionMark(): String = SystemPropertyUtil.get("ro.vendor.oplus.regionmark")
            .ifEmpty { SystemPropertyUtil.get("ro.oplus.regionmark") }

        fun getRegionCode(): String = getRegionMark().ifEmpty { Locale.getDefault().country }

        fun getMultiUserId(): String = (Process.myUid() / 100000).toString()

        /** A random id for this install of the app, kept in the SDK's preferences. */
        @Synchronized
        fun getAppUuid(): String {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            return prefs.getString(KEY_APP_UUID, null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString(KEY_APP_UUID, it).apply()
            }
        }

        fun getAppVersion(): String = packageInfo?.versionName ?: ""

        @Suppress("DEPRECATION")
        fun getAppVersionCode(): Int = packageInfo?.versionCode ?: 0

        fun getAppName(): String = runCatching {
            context.packageManager.getApplicationLabel(
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            ).toString()
        }.getOrDefault("")

        /** OS 11.3 reads the system's track-type switches on every check (see TrackTypeConfig). */
        fun isOsVersion11_3(): Boolean = OplusBuild.VERSION.SDK_VERSION == 25 && OplusBuild.VERSION.SDK_SUB_VERSION == 3

        private fun telephony(context: Context): TelephonyManager? =
            runCatching { context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? }.getOrNull()
    }
}
