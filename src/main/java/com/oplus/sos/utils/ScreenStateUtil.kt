/*
 * Chooses the layout type and screen orientation, and turns screenshots on or off. isLargeScreen
 * drives getLayoutType, and updateOrientation uses the folding state to pick portrait or user
 * rotation.
 */
package com.oplus.sos.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import com.garberex.component.responsiveui.status.FoldingState
import com.garberex.component.responsiveui.status.FoldingStateUtil
import com.oplus.screenshot.OplusScreenshotManager
import layout.LayoutTypeRes
import satellite.BuildFlags

object ScreenStateUtil {

    @JvmStatic
    fun getLayoutType(context: Context): Int {
        return if (isLargeScreen(context)) {
            LayoutTypeRes.largeScreen
        } else {
            LayoutTypeRes.defaultScreen
        }
    }

    /**
     * 是否是大屏幕
     */
    fun isLargeScreen(context: Context): Boolean {
        // A smallest width of 600dp counts as large; 411dp does not.
        return context.resources.configuration.smallestScreenWidthDp >= 480
    }

    /**
     * 更新屏幕方向
     */
    @JvmStatic
    fun updateOrientation(activity: Activity) {
        val foldingState = FoldingStateUtil.getFoldingState(activity)
        LogUtil.logDebugTagged("ScreenStateUtil", "setRequestedOrientationByCode state = $foldingState")
        // UNFOLD gives USER; UNKNOWN gives USER only when the build flag allows rotation,
        // otherwise PORTRAIT; every other state gives PORTRAIT.
        activity.requestedOrientation =
            if (foldingState != FoldingState.UNFOLD && (foldingState != FoldingState.UNKNOWN || !BuildFlags.shouldRotateOnUnknownFold())) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_USER
            }
    }

    @SuppressLint("WrongConstant")
    @JvmStatic
    fun setScreenshotEnabled(context: Context, enable: Boolean) {
        // The safe cast makes this do nothing when the screenshot service is missing or has
        // another type.
        LogUtil.logInfoTagged("ScreenStateUtil", "set screenshot enable = $enable")
        (context.applicationContext.getSystemService("color_screenshot") as? OplusScreenshotManager)
            ?.setScreenshotEnabled(enable)
    }
}
