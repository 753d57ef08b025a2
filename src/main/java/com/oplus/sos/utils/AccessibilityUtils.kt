/*
 * Reports whether the accessibility service is enabled with touch exploration turned on, and lets
 * callers register or remove accessibility state listeners. All calls share one
 * AccessibilityManager, fetched from the application context on first use and then reused.
 */
package com.oplus.sos.utils

import android.view.accessibility.AccessibilityManager
import satellite.AppContextHolder

object AccessibilityUtils {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls fetch the manager only
     * once. A null result is cached as well and never fetched again.
     */
    private val accessibilityManagerLazy = lazy(::fetchAccessibilityManager)
    private fun getAccessibilityManager() = accessibilityManagerLazy.value

    private fun fetchAccessibilityManager() =
        AppContextHolder.get().getSystemService(AccessibilityManager::class.java)

    @JvmStatic
    fun isTalkbackMode(): Boolean {
        val accessibilityManager = getAccessibilityManager()
        // A missing manager counts as off. Otherwise both the global accessibility switch and
        // touch exploration must be on.
        val isTalkbackMode = if (accessibilityManager == null) {
            false
        } else accessibilityManager.run {
            isEnabled && isTouchExplorationEnabled
        }

        LogUtil.logDebugTagged("AccessibilityUtils", "isTalkbackMode = $isTalkbackMode")
        return isTalkbackMode
    }

    @JvmStatic
    fun addStateChangeListener(listener: AccessibilityManager.AccessibilityStateChangeListener) {
        // If there is no manager, registration is skipped silently, and so is the matching removal
        // below.
        getAccessibilityManager()?.addAccessibilityStateChangeListener(listener)
    }

    @JvmStatic
    fun removeStateChangeListener(listener: AccessibilityManager.AccessibilityStateChangeListener) {
        getAccessibilityManager()?.removeAccessibilityStateChangeListener(listener)
    }

}
