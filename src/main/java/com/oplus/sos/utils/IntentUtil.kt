/*
 * Wraps Intent extra reads and activity or service launches so that failures are logged and turned
 * into default values or a false result instead of reaching the caller. The extra readers each
 * catch any exception from the Intent getter and fall back to a caller default, null or an empty
 * string. Activity launches go through startActivityWithIntentConfig, startActivityWithToast or
 * startActivityOnDisplaySafely, which differ in which exceptions they catch, which flags they add
 * and whether they target a display. Foreground service starts check permissions through
 * PermissionUtils2 before calling the platform.
 */
package com.oplus.sos.utils

import android.app.Activity
import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.widget.Toast
import app.location.PackageNameHolder
import res.PrefStringRes
import satellite.BuildFlags

object IntentUtil {
    private const val TAG = "IntentUtil"

    @JvmStatic
    fun getBooleanExtraSafely(
        intent: Intent,
        keyName: String,
        defaultValue: Boolean
    ): Boolean {
        // Reassigning the shadowed parameter means a thrown read leaves the caller's default as
        // the result, while a missing key is already answered with the default by getBooleanExtra.
        var defaultValue = defaultValue
        try {
            defaultValue = intent.getBooleanExtra(keyName, defaultValue)
        } catch (e: Exception) {
            LogUtil.logDebugTagged(
                TAG,
                "getBooleanExtra from intent occurs exception, e = " + e.message + "; keyName = " + keyName
            )
        }
        return defaultValue
    }

    @JvmStatic
    fun getIntExtraSafely(
        intent: Intent,
        keyName: String,
        defaultValue: Int
    ): Int {
        // Same pattern as the boolean reader: a missing key and a failed read both yield
        // defaultValue, and the failure is only logged.
        var defaultValue = defaultValue
        try {
            defaultValue = intent.getIntExtra(keyName, defaultValue)
        } catch (e: Exception) {
            LogUtil.logDebugTagged(
                TAG,
                "getIntExtra from intent occurs exception, e = " + e.message + "; keyName = " + keyName
            )
        }
        return defaultValue
    }

    @JvmStatic
    fun <T : Parcelable> getParcelableArrayListExtraSafely(
        intent: Intent,
        keyName: String
    ): ArrayList<T>? {
        // Returns null both when the key is absent and when the read throws, so callers cannot
        // tell those cases apart.
        return try {
            intent.getParcelableArrayListExtra<T>(keyName)
        } catch (e: Exception) {
            LogUtil.logDebugTagged(
                TAG,
                "getParcelableArrayListExtra from intent occurs exception, e = " + e.message + "; keyName = " + keyName
            )
            null
        }
    }

    @JvmStatic
    fun getStringExtraSafely(intent: Intent, keyName: String): String? {
        var extra: String? = null
        try {
            extra = intent.getStringExtra(keyName)
        } catch (e: Exception) {
            LogUtil.logDebugTagged(
                TAG,
                "getStringExtra from intent occurs exception, e = " + e.message + "; keyName = " + keyName
            )
            // An absent key gives null but a failed read gives an empty string, so a caller
            // checking for null sees a failed read as a present value.
            extra = ""
        }
        return extra
    }

    @JvmStatic
    fun getStringExtraOrDefault(
        intent: Intent,
        keyName: String,
        defaultValue: String
    ): String {
        var extra = defaultValue
        try {
            val tmp = intent.getStringExtra(keyName)
            // A null from getStringExtra keeps the default, so this reader never returns null.
            if (tmp != null) {
                extra = tmp
            }
        } catch (e: Exception) {
            LogUtil.logDebugTagged(
                TAG,
                "getStringExtra from intent occurs exception, e = " + e.message + ", keyName = " + keyName
            )
        }
        return extra
    }

    @JvmStatic
    fun <T : Activity> startActivity(context: Context, clz: Class<T>) {
        startActivityWithIntentConfig(context, clz)
    }

    @JvmStatic
    fun <T : Activity> startActivityWithIntentConfig(
        context: Context, clz: Class<T>,
        configure: ((Intent) -> Unit)? = null
    ) {
        val intent = Intent()
        intent.setClass(context, clz)
        // A context that is not an Activity gets two extra launch flags before the start.
        if (context !is Activity) {
            intent.addFlags(536870912)
            intent.addFlags(268435456)
        }
        // configure runs after the class and flags are set, so it can add extras or change those
        // flags.
        if (configure != null) {
            configure.invoke(intent)
        }
        // Uses the default showToast of false, so a missing activity is only logged, and the
        // Boolean result is dropped.
        context.startActivityWithToast(intent)
    }

    @JvmStatic
    fun Activity.startActivityForResultSafely(
        intent: Intent,
        code: Int,
        showToast: Boolean = false
    ) {
        // Any exception is caught here, unlike startActivityWithToast, and the toast is shown only
        // for a missing activity when showToast is true.
        try {
            startActivityForResult(intent, code)
        } catch (e: ActivityNotFoundException) {
            if (showToast) {
                Toast.makeText(
                    this,
                    getString(PrefStringRes.activity_not_found),
                    Toast.LENGTH_LONG
                ).show()
            }
            LogUtil.logErrorTagged(TAG, "startActivity: error $e")
        } catch (e: Exception) {
            LogUtil.logErrorTagged(TAG, "startActivity: error $e")
        }
    }

    @JvmStatic
    fun Context.startActivitySafely(intent: Intent): Boolean {
        return startActivityWithToast(intent)
    }

    @JvmStatic
    fun Context.startActivityWithToast(
        intent: Intent,
        showToast: Boolean = false
    ): Boolean {
        // Only ActivityNotFoundException is caught, so other exceptions from startActivity reach
        // the caller; true means startActivity returned normally.
        return try {
            startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            if (showToast) {
                Toast.makeText(
                    this,
                    getString(PrefStringRes.activity_not_found),
                    Toast.LENGTH_LONG
                ).show()
            }
            LogUtil.logErrorTagged(TAG, "startActivity: error $e")
            false
        }
    }

    @JvmStatic
    fun Context.startActivityOnDefaultDisplay(intent: Intent) {
        startActivityOnDisplaySafely(intent)
    }

    /**
     * The default displayId is evaluated on each call, and an explicit null is resolved again to
     * the current display below.
     */
    @JvmStatic
    fun Context.startActivityOnDisplaySafely(
        intent: Intent,
        newTask: Boolean = false,
        displayId: Int? = DisplayUtils.getCurrentDisplayId()
    ): Unit {
        try {
            // The flags are added to the caller's own Intent object, so an intent that is reused
            // keeps them; CLEAR_TASK is added only when newTask is true.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            val options: ActivityOptions = ActivityOptions.makeBasic()
            options.launchDisplayId = displayId ?: DisplayUtils.getCurrentDisplayId()
            startActivity(intent, options.toBundle());
            LogUtil.logDebugLazy(TAG) { describeDisplayLaunch(intent, displayId) };
        } catch (e: Exception) {
            LogUtil.logErrorTagged(TAG, "startActivityWithDisPlayIdSafely: error $e")
        }
    }

    /**
     * The message shows the component's short class name, then the display current at logging
     * time, then the requested id, e.g. "Foo, 0 > 2".
     */
    private fun describeDisplayLaunch(intent: Intent, displayId: Int?): String {
        val componentName: ComponentName? = intent.getComponent()
        val componentClassName: String? = componentName?.shortClassName
        return "startActivityWithDisPlayIdSafely: " + componentClassName + ", " +
                DisplayUtils.getCurrentDisplayId() + " > " + displayId
    }

    @JvmStatic
    fun <T : Activity> startActivityAndFinish(
        activity: Activity,
        clz: Class<T>, configure: ((Intent) -> Unit)?
    ) {
        // Launches clz from activity with the optional configure step, then applies
        // FlexibleWindowUtils' open-animation override to the same activity.
        startActivityWithIntentConfig(activity, clz, configure)
        FlexibleWindowUtils.overrideOpenAnimation(activity)
    }

    @JvmStatic
    fun startForegroundServiceSafely(context: Context?, serviceIntent: Intent): Boolean {
        // The result is false for a null context, for a missing background-start permission and
        // for any thrown exception; it is true only after startForegroundService returns.
        var bool: Boolean?
        if (context == null) {
            return false
        } else if (PermissionUtils2.hasBackgroundStartPermission(context)) {
            bool = null
            try {
                context.startForegroundService(serviceIntent)
                bool = true
            } catch (ex: Exception) {
                // The error is logged under the class name of the throwing stack frame rather than
                // TAG, together with that frame's line and method.
                val ste = ex.stackTrace[0]
                LogUtil.logErrorTagged(
                    ste.className,
                    "line:" + ste.lineNumber + " " + ste.methodName + " " + ex.message
                )
            }
            return bool ?: false
        } else {
            LogUtil.logWarnTagged(TAG, "startForegroundService canStartFGSFromBackground false")
            return false
        }
    }

    @JvmStatic
    fun startLocationForegroundService(context: Context?, serviceIntent: Intent): Boolean {
        // Adds a second permission gate in front of startForegroundServiceSafely, which then runs
        // its own background-start check.
        return if (PermissionUtils2.hasRequiredBackgroundPermissions(context)) {
            startForegroundServiceSafely(context, serviceIntent)
        } else {
            LogUtil.logWarnTagged(TAG, "startLocationFGService canStartLocationFGSFromBackground false")
            false
        }
    }

    @JvmStatic
    fun <T : Activity> startSelfActivity(context: Context, clz: Class<T>) {
        startSelfActivityWithConfig(context, clz)
    }

    @JvmStatic
    fun <T : Activity> startSelfActivityWithConfig(
        context: Context, clz: Class<T>,
        configure: ((Intent) -> Unit)? = null
    ) {
        try {
            val intent = Intent()
            // setClass then sets the component; configure runs after both, so it can still replace
            // them.
            intent.setPackage(PackageNameHolder.packageName)
            intent.setClass(context, clz)
            if (configure != null) {
                configure.invoke(intent)
            }
            // When multi-display is enabled, the launch is pinned to the current display; either
            // way, any exception is logged and not rethrown.
            if (BuildFlags.isMultiDisplayEnabled()) {
                val options = ActivityOptions.makeBasic()
                options.setLaunchDisplayId(DisplayUtils.getCurrentDisplayId())
                context.startActivity(intent, options.toBundle())
            } else {
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            LogUtil.logErrorTagged(TAG, "startSelfActivity: error $e")
        }
    }
}
