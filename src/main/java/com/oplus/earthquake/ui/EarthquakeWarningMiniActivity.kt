/*
 * A compact warning activity that turns off the parent's configuration, flow, font-scale, detail
 * and view-setup hooks with empty overrides. It supplies its own layout, text style, title sizes
 * and shock icons. Its mini-activity info points back to the full EarthquakeWarningActivity on the
 * default display.
 */
package com.oplus.earthquake.ui

import android.content.res.Configuration
import android.util.TypedValue
import com.oplus.earthquake.data.WarningInfo
import com.oplus.sos.utils.DisplayUtils
import res.AppDrawables
import res.AppLayouts
import res.AppStyles

class EarthquakeWarningMiniActivity : EarthquakeWarningActivity() {
    override fun handleConfigurationChange(newConfig: Configuration) {
    }

    override fun updateFlowWrap() {
    }

    override fun applyFontScale() {
    }

    override fun updateWarningDetails(info: WarningInfo, isVoiceMode: Boolean) {
    }

    override fun setFixedTitleSize() {
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32f)
    }

    override fun setAdaptiveTitleSize() {
        // The range is passed as 32 first and 16 second.
        titleView?.setAutoSizeRange(TypedValue.COMPLEX_UNIT_DIP, 32f, 16f)
    }

    override fun getTitleBaseSize(): Float {
        return 14f
    }

    override fun getTextAppearanceRes(): Int {
        return AppStyles.mini_text_appearance
    }

    override fun getShockDrawable(level: Int): Int {
        // Levels 1 to 4 each have their own drawable. Any other level, such as 0 or 5, falls back
        // to the level 1 drawable.
        return when (level) {
            1 -> AppDrawables.shock_level_1
            2 -> AppDrawables.shock_level_2
            3 -> AppDrawables.shock_level_3
            4 -> AppDrawables.shock_level_4
            else -> AppDrawables.shock_level_1
        }
    }

    override fun getLayoutRes(): Int {
        return AppLayouts.activity_earthquake_warning_mini
    }

    /**
     * 获取目标Activity信息 (类, displayId)
     */
    override fun getMiniActivityInfo(): Pair<Class<*>, Int?> =
        EarthquakeWarningActivity::class.java to DisplayUtils.getDefaultDisplayId()

    override fun initViews() {
    }

    /**
     * 当前Display为目标displayId且未启用多显示时返回true
     */
    override fun canRedirectToSecondDisplay(): Boolean {
        // True only when a display exists, its id equals the default display id from
        // getMiniActivityInfo, and multi-display is off. A null display gives false.
        return display != null && display!!.displayId == getMiniActivityInfo().second && !DisplayUtils.isMultiDisplayEnabled()
    }

    override fun shouldShowFlash(): Boolean {
        return false
    }
}
