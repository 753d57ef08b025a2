/*
 * Routes status bar control, call intents, mobile data, user checks, settings writes, window key
 * locking and system property reads to either a wrapper API or a legacy helper. Nearly every
 * public method uses the same gate, isApiLevelAtLeast(30, 1). That gate is true only on Android 14
 * or later with a build SDK_VERSION above 30, or exactly 30 with SDK_SUB_VERSION of at least 1;
 * otherwise the legacy branch runs. Many methods catch AddonApiException and return a fixed
 * fallback. The dial intent builder, the settings writers, sendPrivilegedIntent and
 * getSystemPropertyString do not catch it, so it reaches their callers.
 */
package com.oplus.sos.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.StatusBarManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.telephony.TelephonyManager
import android.util.Log
import com.oplus.compat.app.ActivityManagerNative
import com.oplus.os.OplusBuild
import com.oplus.view.OplusWindowAttributesManager
import com.oplus.wrapper.app.ActivityManager
import com.oplus.wrapper.os.SystemProperties
import com.oplus.wrapper.os.UserHandle
import legacyaddon.AddonApiException
import legacyaddon.LegacyAddonInitializer
import addon.AddonInitializer
import satellite.AppContextHolder
import legacyintent.IntentConstants
import legacytelephony.LegacyTelephonyHelper
import legacyos.LegacyUserHelper
import legacyos.LegacyPropertyReader
import legacysettings.LegacyGlobalSettings
import legacysettings.LegacySecureSettings
import legacysettings.LegacySystemSettings
import legacywindow.HomeMenuLock
import legacycall.LegacyPrivilegedIntentSender

/**
 * Switches between the addon wrapper APIs and their legacy counterparts.
 */
object AddonSupportApiManager {
    private const val TAG = "AddonSupportApiManager"

    /**
     * Picks the initializer by platform version alone, without the SDK_VERSION and sub version
     * test the other methods apply. So an Android 14 device with SDK_VERSION 30 and sub version 0
     * initializes the newer addon, while later calls here take the legacy paths.
     */
    @JvmStatic
    fun initAddonSupport(context: Context) {
        if (OsVersionUtils.isAndroid14Plus()) {
            AddonInitializer.init(context)
        } else {
            LegacyAddonInitializer.init(context)
        }
    }

    /**
     * The four disable entry points differ only in the mask they pass to
     * disableStatusBarWithFlags. The whole mask goes out in a single disable call, so a caller
     * wanting a combination passes one combined value through disableStatusBarCustom.
     */
    @JvmStatic
    fun disableAllBars(activity: Activity) {
        disableStatusBarWithFlags(activity, 23068672)
    }

    @JvmStatic
    fun disableStatusBarPanel(activity: Activity) {
        disableStatusBarWithFlags(activity, 65536)
    }

    @JvmStatic
    fun disableStatusBarTiles(activity: Activity) {
        disableStatusBarWithFlags(activity, 23134208)
    }

    /**
     * The caller's flags are passed through unchecked.
     */
    @JvmStatic
    fun disableStatusBarCustom(activity: Activity, disableFlags: Int) {
        disableStatusBarWithFlags(activity, disableFlags)
    }

    /**
     * The resume, pause and destroy hooks all clear every disable flag through enableSystemBars. A
     * screen that disabled bars therefore has them restored on resume and must disable them again
     * afterwards if it still needs to.
     */
    @JvmStatic
    fun resetStatusBarOnResume(activity: Activity) {
        enableSystemBars(activity)
    }

    @JvmStatic
    fun resetStatusBarOnPause(activity: Activity) {
        enableSystemBars(activity)
    }

    @JvmStatic
    fun resetStatusBarOnDestroy(activity: Activity) {
        enableSystemBars(activity)
    }

    /**
     * Both branches build the same tel URI with Uri.fromParts, which encodes the number as the
     * scheme-specific part. They differ only in the intent action: the privileged call action on
     * newer builds, the legacy constant otherwise.
     */
    @JvmStatic
    fun createDialIntent(phoneNumber: String): Intent {
        return if (isApiLevelAtLeast(
                requiredApi = 30,
                requiredMinor = 1
            )
        ) {
            val uri = Uri.fromParts("tel", phoneNumber, null)
            Intent(com.oplus.wrapper.content.Intent.ACTION_CALL_PRIVILEGED, uri)
        } else {
            val uri = Uri.fromParts("tel", phoneNumber, null)
            Intent(IntentConstants.ACTION_CALL, uri)
        }
    }

    /**
     * Starts from true, so if either read throws AddonApiException the method reports data as
     * enabled; any other exception propagates. The newer branch wraps the system TelephonyManager
     * before reading dataEnabled, and the final value is logged on every path.
     */
    @JvmStatic
    fun isDataEnabled(context: Context): Boolean {
        var dataEnabled = true
        try {
            if (isApiLevelAtLeast(
                    requiredApi = 30,
                    requiredMinor = 1
                )
            ) {
                val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val oplusTelephony = com.oplus.wrapper.telephony.TelephonyManager(telephony)
                dataEnabled = oplusTelephony.dataEnabled
            } else {
                dataEnabled = LegacyTelephonyHelper.isDataEnabled(context)
            }
        } catch (e: AddonApiException) {
            LogUtil.logDebugTagged(
                TAG,
                "isDataEnabled, e = " + e.message
            )
        }
        LogUtil.logDebugTagged(
            TAG,
            "isDataEnabled, dataEnabled = $dataEnabled"
        )
        return dataEnabled
    }

    /**
     * Checks whether the caller is in the foreground user handle.
     */
    @JvmStatic
    val isForegroundUserProcess: Boolean
        get() {
            // Compares the foreground user id with this process's own user id, using the wrapper
            // pair or the legacy pair. The result is false when they differ or when
            // AddonApiException is thrown; that failure is logged with Log.d rather than LogUtil.
            try {
                if (isApiLevelAtLeast(
                        requiredApi = 30,
                        requiredMinor = 1
                    )
                ) {
                    // Fetch the foreground user via the wrapper API.
                    val foregroundUserId = ActivityManager.getCurrentUser()
                    val myUserId = UserHandle.myUserId()
                    if (foregroundUserId == myUserId) {
                        return true
                    }
                } else {
                    val foregroundUserId = ActivityManagerNative.getCurrentUser()
                    val myUserId = LegacyUserHelper.getCurrentUserId()
                    if (foregroundUserId == myUserId) {
                        return true
                    }
                }
            } catch (e: AddonApiException) {
                Log.d(
                    TAG,
                    "isForegroundUserProcess : e = " + e.message
                )
            }
            return false
        }

    /**
     * Check the user is foreground user
     *
     * @param user target user
     * @return true when belongs to foreground
     */
    @JvmStatic
    fun isForegroundUser(user: android.os.UserHandle): Boolean {
        // Compares the given user's identifier with the calling process's own user id; it does not
        // query the current foreground user. For example, a handle for user 10 in a process
        // running as user 0 gives false. Every exception is caught, not only AddonApiException,
        // and is logged under the class name of the top stack frame.
        try {
            if (isApiLevelAtLeast(
                    requiredApi = 30,
                    requiredMinor = 1
                )
            ) {
                val oplusUser = UserHandle(user)
                val userIdentifier = oplusUser.identifier
                val myUserId = UserHandle.myUserId()
                if (userIdentifier == myUserId) {
                    return true
                }
            } else {
                val userIdentifier = LegacyUserHelper.getUserId(user)
                val myUserId = LegacyUserHelper.getCurrentUserId()
                if (userIdentifier == myUserId) {
                    return true
                }
            }
        } catch (e: Exception) {
            val element = e.stackTrace[0]
            LogUtil.logErrorTagged(element.className, "line:${element.lineNumber} ${element.methodName} ${e.message}")
        }
        return false
    }

    @JvmStatic
    val isSatelliteAddonSupported: Boolean
        /**
         * Determines whether the satellite related addon APIs are available on this build.
         *
         * @return true when compatible APIs exist; false otherwise
         */
        get() {
            // OsVersionUtils.isSupported returns true, so this guard always passes and the result
            // depends on the build SDK_VERSION alone.
            if (!OsVersionUtils.isSupported()) {
                return false
            }
            // Worked cases: SDK_VERSION 34 returns true at once and 30 returns false. 32 reaches
            // the when and is false for any sub version. 33 needs a sub version of at least 31 and
            // 31 needs at least 23, so 33 with sub 30 is false and 31 with sub 23 is true.
            val apiVersion = OplusBuild.VERSION.SDK_VERSION
            if (apiVersion > 33) {
                return true
            }
            if (apiVersion < 31) {
                return false
            }
            val subApiVersion = OplusBuild.VERSION.SDK_SUB_VERSION
            LogUtil.logDebugTagged(
                "satellite.AddonSupportApiManager",
                "isSatelliteAddonApiSupport api = " + apiVersion +
                        ", subApi = " + subApiVersion
            )
            return when {
                // These below branches handle the specific subApiVersion.
                apiVersion == 33 && subApiVersion >= 31 -> true
                apiVersion == 31 && subApiVersion >= 23 -> true
                else -> false
            }
        }

    /**
     * Every call in this object passes 30 and 1. Below Android 14 it returns false without reading
     * the build version, so only legacy paths run there. Otherwise SDK_VERSION 31 passes with any
     * sub version, 30 needs a sub version of 1 or more (30 with sub 0 fails), and 29 fails.
     */
    @JvmStatic
    private fun isApiLevelAtLeast(requiredApi: Int, requiredMinor: Int): Boolean {
        if (!OsVersionUtils.isAndroid14Plus()) {
            return false
        }
        if (OplusBuild.VERSION.SDK_VERSION > requiredApi) {
            return true
        }
        return OplusBuild.VERSION.SDK_VERSION == requiredApi &&
            OplusBuild.VERSION.SDK_SUB_VERSION >= requiredMinor
    }

    /**
     * Determines whether a tile should be skipped based on the user.
     *
     * @param user        user who opens the tile
     * @param activity    tile holder
     * @param isOnlyOwner when true, the tile is only visible to the primary user
     * @return true when the tile must be hidden
     */
    @JvmStatic
    fun shouldSkipTile(
        user: android.os.UserHandle,
        activity: ActivityInfo,
        isOnlyOwner: Boolean
    ): Boolean {
        // Hides a tile only when isOnlyOwner is set and the user's id differs from this process's
        // own user id. For example, user 10 in a user-0 process is skipped, while a matching id or
        // isOnlyOwner false keeps the tile. An AddonApiException also returns true, so a failed
        // check hides the tile.
        try {
            if (isApiLevelAtLeast(
                    requiredApi = 30,
                    requiredMinor = 1
                )
            ) {
                val userId = UserHandle(user).identifier
                if (userId != UserHandle.myUserId() && isOnlyOwner) {
                    LogUtil.logWarnTagged(
                        TAG,
                        "Found " + activity.name +
                                " is primary profile only, skip loading tile "
                    )
                    return true
                }
            } else {
                val userId = LegacyUserHelper.getUserId(user)
                if (userId != LegacyUserHelper.getCurrentUserId() && isOnlyOwner) {
                    LogUtil.logWarnTagged(
                        TAG,
                        "Found " + activity.name +
                                " is primary profile only, skip loading tile "
                    )
                    return true
                }
            }
        } catch (e: AddonApiException) {
            LogUtil.logErrorTagged(TAG, "loadActivityTile error: " + e.message)
            return true
        }
        return false
    }

    /**
     * The three settings writers share one shape. Newer builds write through the platform Settings
     * provider with the given ContentResolver, while the legacy helpers take only key and value
     * and ignore the resolver. The Boolean comes from whichever backend ran.
     */
    @JvmStatic
    fun putGlobalInt(contentResolver: ContentResolver, key: String, value: Int): Boolean {
        return if (isApiLevelAtLeast(
                requiredApi = 30,
                requiredMinor = 1
            )
        ) {
            android.provider.Settings.Global.putInt(contentResolver, key, value)
        } else {
            LegacyGlobalSettings.putInt(key, value)
        }
    }

    @JvmStatic
    fun putSecureInt(contentResolver: ContentResolver, key: String, value: Int): Boolean {
        return if (isApiLevelAtLeast(
                requiredApi = 30,
                requiredMinor = 1
            )
        ) {
            android.provider.Settings.Secure.putInt(contentResolver, key, value)
        } else {
            LegacySecureSettings.putInt(key, value)
        }
    }

    @JvmStatic
    fun putSystemInt(contentResolver: ContentResolver, key: String, value: Int): Boolean {
        return if (isApiLevelAtLeast(
                requiredApi = 30,
                requiredMinor = 1
            )
        ) {
            android.provider.Settings.System.putInt(contentResolver, key, value)
        } else {
            LegacySystemSettings.putInt(key, value)
        }
    }

    /**
     * Enables data for the subscription id of the default TelephonyManager on newer builds, or
     * through the legacy helper otherwise. An AddonApiException is only logged, so the caller gets
     * no signal that enabling failed.
     */
    @JvmStatic
    fun enableMobileData(context: Context) {
        try {
            if (isApiLevelAtLeast(
                    requiredApi = 30,
                    requiredMinor = 1
                )
            ) {
                val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val oplusTelephony = com.oplus.wrapper.telephony.TelephonyManager(telephony)
                val subId = telephony.subscriptionId
                oplusTelephony.setDataEnabled(subId, true)
            } else {
                LegacyTelephonyHelper.setDataEnabled(true)
            }
        } catch (e: AddonApiException) {
            LogUtil.logDebugTagged(
                TAG,
                "setDataEnabled, e = " + e.message
            )
        }
    }

    /**
     * Updates the lock state for hard key presses on a window.
     *
     * @param activity   activity whose window is updated
     * @param lockStatus true when the home/menu keys should be ignored
     */
    @JvmStatic
    fun setHomeAndMenuLock(activity: Activity, lockStatus: Boolean) {
        val window = activity.window ?: return
        // The attributes are read before the branch because the legacy path edits this object and
        // the final assignment writes it back. That write-back runs on both paths, and also after
        // a caught AddonApiException.
        val layoutParams = window.attributes
        val flags = when (lockStatus) {
            true -> HomeMenuLock.Flags.LOCKED
            false -> HomeMenuLock.Flags.UNLOCKED
        }
        try {
            if (isApiLevelAtLeast(
                    requiredApi = 30,
                    requiredMinor = 1
                )
            ) {
                OplusWindowAttributesManager.setIgnoreHomeMenuKeyState(window, flags)
            } else {
                HomeMenuLock.Flags.applyFlags(layoutParams, flags)
            }
        } catch (e: AddonApiException) {
            LogUtil.logErrorTagged(TAG, "setHomeAndMenuLock $e")
        }
        window.attributes = layoutParams
    }

    /**
     * Sends a privileged call intent, through the telephony interface on newer builds.
     *
     * @param intent the call intent.
     */
    @JvmStatic
    @Throws(AddonApiException::class)
    fun sendPrivilegedIntent(intent: Intent) {
        // This method declares AddonApiException and does not catch it, so callers must handle
        // failures. The newer path places the call through TelephonyInterfaceManager with the
        // application context from AppContextHolder, since no context is passed in.
        if (isApiLevelAtLeast(
                30, 1
            )
        ) {
            val telephonyInterfaceManager = TelephonyInterfaceManager()
            telephonyInterfaceManager.placeCall(AppContextHolder.getApplicationContext(), intent)
        } else {
            LegacyPrivilegedIntentSender.send(intent)
        }
    }
    // Applies status bar disable flags via wrapper or legacy APIs.
    @JvmStatic
    @SuppressLint("WrongConstant")
    private fun disableStatusBarWithFlags(activity: Activity, disabledBars: Int) {
        // The newer path looks up the status bar service by its string name and wraps it before
        // calling disable; the legacy path calls the static native helper. Only AddonApiException
        // is caught, and other exceptions propagate.
        try {
            if (isApiLevelAtLeast(
                    requiredApi = 30,
                    requiredMinor = 1
                )
            ) {
                LogUtil.logInfoTagged(
                    TAG,
                    "disableBars:$disabledBars"
                )
                val oplusStatusBarManager = com.oplus.wrapper.app.StatusBarManager(
                    activity.getSystemService("statusbar") as StatusBarManager
                )
                oplusStatusBarManager.disable(disabledBars)
            } else {
                LogUtil.logInfoTagged(TAG, "disableBar")
                com.oplus.compat.app.StatusBarManagerNative.disable(disabledBars)
            }
        } catch (e: AddonApiException) {
            LogUtil.logErrorTagged(
                TAG,
                "disableStatusBar failed " + e.message
            )
        }
    }

    // Clears all status bar disable flags, restoring default behavior.
    @JvmStatic
    @SuppressLint("WrongConstant")
    private fun enableSystemBars(activity: Activity) {
        // Passing 0 clears the whole mask set by any earlier disable call made through this
        // object. The branches mirror disableStatusBarWithFlags, logging at info level on the
        // newer path and at debug level on the legacy one.
        try {
            if (isApiLevelAtLeast(
                    requiredApi = 30,
                    requiredMinor = 1
                )
            ) {
                LogUtil.logInfoTagged(TAG, "enableSystemBars")
                val oplusStatusBarManager = com.oplus.wrapper.app.StatusBarManager(
                    activity.getSystemService("statusbar") as StatusBarManager
                )
                oplusStatusBarManager.disable(0)
            } else {
                LogUtil.logDebugTagged(TAG, "enableSystemBars")
                com.oplus.compat.app.StatusBarManagerNative.disable(0)
            }
        } catch (e: AddonApiException) {
            LogUtil.logErrorTagged(
                TAG,
                "enableSystemBars failed " + e.message
            )
        }
    }

    @JvmStatic
    fun getSystemPropertyBoolean(key: String): Boolean {
        // An AddonApiException yields false, the same value as an unset key, so callers cannot
        // tell a failed read from a false property.
        try {
            return if (isApiLevelAtLeast(
                    requiredApi = 30,
                    requiredMinor = 1
                )
            ) {
                SystemProperties.getBoolean(key, false)
            } else {
                LegacyPropertyReader.getBoolean(key, false)
            }
        } catch (e: AddonApiException) {
            Log.e(
                TAG,
                "systemPropertiesGetBoolean failed " + e.message
            )
        }
        return false
    }

    @JvmStatic
    fun getSystemPropertyString(key: String): String {
        // OsVersionUtils.getRomVersion reads through here. Unlike the Boolean reader, this method
        // does not catch AddonApiException, so a failing read reaches that caller.
        return if (isApiLevelAtLeast(
                requiredApi = 30,
                requiredMinor = 1
            )
        ) {
            SystemProperties.get(key, "")
        } else {
            LegacyPropertyReader.getString(key, "")
        }
    }
}
