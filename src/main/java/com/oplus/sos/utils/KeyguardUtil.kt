/*
 * Wraps the system KeyguardManager to read the lock state and to ask the system to dismiss the
 * lock screen before running caller code. One KeyguardManager is fetched lazily from the
 * application context and reused by the state queries, while the dismiss path fetches its own.
 * requestDismissKeyguard is the core: when the device is unlocked it runs the success callback at
 * once, and otherwise it defers that callback to the system's dismiss result.
 * hideLockScreenPrivacyMask is separate and acts only when multi-display is enabled.
 */
package com.oplus.sos.utils

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.view.OplusWindowManager
import satellite.AppContextHolder

object KeyguardUtil {
    private const val TAG = "KeyguardUtil"
    /**
     * Built on first access and then reused, so the system service lookup happens once for the
     * lock-state queries.
     */
    private val keyguardManagerLazy: Lazy<KeyguardManager> = lazy { fetchKeyguardManager() }
    private val keyguardManager: KeyguardManager
        get() = keyguardManagerLazy.value

    @JvmStatic
    fun hideLockScreenPrivacyMask() {
        // When multi-display is off, this method does nothing.
        if (DisplayUtils.isMultiDisplayEnabled()) {
            // Any Throwable from building or calling the window manager is logged and swallowed,
            // so callers never see a failure.
            try {
                val oplusWindowManager = OplusWindowManager()
                LogUtil.logDebugTagged(TAG, "hideLockScreenPrivacyMask requestKeyguard")
                oplusWindowManager.requestKeyguard("secondaryhome:collapse_panels")
            } catch (th: Throwable) {
                LogUtil.logErrorTagged(TAG, "hideLockScreenPrivacyMask requestKeyguard error, $th")
            }
        }
    }

    @JvmStatic
    fun isKeyguardLocked2(): Boolean {
        val isKeyguardLocked = keyguardManager.isKeyguardLocked
        LogUtil.logDebugTagged(TAG, "isKeyguardLocked = $isKeyguardLocked")
        return isKeyguardLocked
    }

    @JvmStatic
    private fun isKeyguardSecure2(): Boolean {
        val isKeyguardSecure = keyguardManager.isKeyguardSecure
        LogUtil.logDebugTagged(TAG, "isKeyguardSecure = $isKeyguardSecure")
        return isKeyguardSecure
    }

    @JvmStatic
    fun isDeviceLockedAndSecure(): Boolean {
        // Short-circuits, so the secure state is only queried and logged when the keyguard is
        // locked.
        return isKeyguardLocked2() && isKeyguardSecure2()
    }

    @JvmStatic
    private fun fetchKeyguardManager(): KeyguardManager {
        return AppContextHolder.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    }

    @JvmStatic
    fun dismissKeyguard(context: Activity?, onSuccess: Runnable?) {
        // Passes no cancel callback, so a cancelled dismiss runs nothing for these callers.
        requestDismissKeyguard(context, onSuccess)
    }

    @JvmStatic
    fun requestDismissKeyguard(context: Activity?, onSuccess: Runnable?, onCancelled: Runnable? = null) {
        LogUtil.logDebugTagged(TAG, "launchRequestDismissKeyguard")
        // A null activity logs and returns without running either callback.
        if (context == null) {
            LogUtil.logErrorTagged(TAG, "launchRequestDismissKeyguard context is null.")
            return
        }
        if (isKeyguardLocked2()) {
            // Uses a fresh service lookup with a safe cast instead of the cached manager, and a
            // null result also ends without any callback.
            val keyguard =
                AppContextHolder.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
            if (keyguard == null) {
                LogUtil.logErrorTagged(TAG, "keyguardManager is null.")
                return
            }
            keyguard.requestDismissKeyguard(context, object : KeyguardManager.KeyguardDismissCallback() {
                // On an error only a warning is logged, and neither onSuccess nor onCancelled
                // runs.
                override fun onDismissError() {
                    super.onDismissError()
                    LogUtil.logWarnTagged(TAG, "onDismissError")
                }

                override fun onDismissSucceeded() {
                    super.onDismissSucceeded()
                    LogUtil.logDebugTagged(TAG, "onDismissSucceeded")
                    onSuccess?.run()
                }

                override fun onDismissCancelled() {
                    super.onDismissCancelled()
                    LogUtil.logDebugTagged(TAG, "onDismissCancelled")
                    onCancelled?.run()
                }
            })
        } else {
            // When not locked, onSuccess runs synchronously on the calling thread.
            onSuccess?.run()
        }
    }
}
