/*
 * Debounces taps across the app: a click within 500 ms of the last accepted click reports as fast.
 */
package com.oplus.sos.utils

import android.os.SystemClock

object ClickFilter {
    private const val MIN_CLICK_INTERVAL = 500L

    private var lastClickTime = 0L

    private var clickTime = 0L

    private val enabled = true

    val isFastClick: Boolean
        get() {
            if (!enabled) {
                return false
            }
            // Reading the property records the tap, so read it once per click.
            clickTime = SystemClock.uptimeMillis()
            // With a click accepted at 1000 ms, a tap at 1400 ms gives 400 ≤ 500 and is filtered;
            // lastClickTime stays 1000, so a tap at 1600 ms passes.
            if (clickTime - lastClickTime <= MIN_CLICK_INTERVAL) {
                LogUtil.logInfoTagged("FastClickFilter", " Filter Click!")
                return true
            }
            lastClickTime = clickTime
            return false
        }
}
