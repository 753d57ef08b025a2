package com.oplus.sos.utils

import android.app.Activity
import com.oplus.flexiblewindow.FlexibleWindowManager
import pg.RAnim

/**
 * Utility functions for FlexibleWindow operations
 */
object FlexibleWindowUtils {
    private const val TAG = "FlexibleWindowUtils"
    
    /**
     * Override the close animation for flexible window 
     */
    @JvmStatic
    fun overrideCloseAnimation(activity: Activity) {
        // Any failure querying the window state is only logged, and the default transition is
        // kept.
        runCatching {
            // state 1: free-form window
            if (FlexibleWindowManager.getInstance().getFlexibleWindowState(activity) == 1) {
                // overridePendingTransition takes effect only when called right after finish() or
                // startActivity().
                activity.overridePendingTransition(RAnim.closeEnter, RAnim.closeExit)
            }
        }.onFailure { e ->
            LogUtil.logErrorTagged(TAG, "overrideCloseAnimationForFreeForm error: ${e.message}")
        }
    }

    /**
     * Override the open animation for flexible window
     */
    @JvmStatic
    fun overrideOpenAnimation(activity: Activity) {
        runCatching {
            // state 1: free-form window
            if (FlexibleWindowManager.getInstance().getFlexibleWindowState(activity) == 1) {
                activity.overridePendingTransition(RAnim.openEnter, RAnim.openExit)
            }
        }.onFailure { e ->
            LogUtil.logErrorTagged(TAG, "overrideOpenAnimationForFreeForm error: ${e.message}")
        }
    }
}
