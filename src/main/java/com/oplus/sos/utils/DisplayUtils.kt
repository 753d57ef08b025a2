/*
 * Adjusts views, windows and contexts for devices that can have a second display, and answers
 * display and window-mode queries. Most view setters act only when isMultiDisplayEnabled is true,
 * which needs build support and re-reads the parallel-window setting on every call. Display ids
 * flow through getCurrentDisplayId: the default id is computed once on first use, and the second
 * id is found by name matching and kept once found. Settings and resource queries log their
 * results and fall back to false or -1 when a read fails.
 */
package com.oplus.sos.utils

import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import android.provider.Settings
import android.util.TypedValue
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garberex.appcompat.textutil.COUIChangeTextUtil
import satellite.AppContextHolder
import satellite.BuildFlags

object DisplayUtils {
    /**
     * Computed on first access from the application context and kept for the process lifetime.
     * Kotlin's default lazy is synchronized, so concurrent first calls compute it only once.
     */
    private val defaultDisplayIdLazy = lazy { computeDefaultDisplayId() }
    /**
     * Holds only a found id. If no display matches, it stays null and getSecondDisplayId searches
     * again on the next call.
     */
    private var cachedSecondDisplayId: Int? = null

    /**
     * Hands the view to the font-adapting helper with the SP unit; unlike the other setters here,
     * it is not gated by isMultiDisplayEnabled.
     */
    @JvmStatic
    fun adaptTextSize(v: TextView) {
        COUIChangeTextUtil.adaptFontSize(
            v,
            TypedValue.COMPLEX_UNIT_SP
        )
    }

    /**
     * A flag of 0 sets the top margin and 1 the bottom margin; any other flag changes nothing but
     * still reassigns the params. Views whose params are not MarginLayoutParams, and calls made
     * while multi display is off, are left untouched.
     */
    @JvmStatic
    fun setViewMargin(layout: View, flag: Int, mar: Int) {
        if (isMultiDisplayEnabled()) {
            val params = layout.layoutParams
            if (params is ViewGroup.MarginLayoutParams) {
                when (flag) {
                    0 -> params.topMargin = mar
                    1 -> params.bottomMargin = mar
                }
                layout.layoutParams = params
            }
        }
    }

    @JvmStatic
    fun setTextColorAndSize(v: TextView, color: Int, sp: Float) {
        if (isMultiDisplayEnabled()) {
            v.setTextColor(color)
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
        }
    }

    /**
     * Each half checks isMultiDisplayEnabled on its own, so the parallel-window setting can be
     * read twice in one call.
     */
    @JvmStatic
    fun styleTextView(v: TextView, flag: Int, mar: Int, color: Int, sp: Float) {
        setViewMargin(v, flag, mar)
        setTextColorAndSize(v, color, sp)
    }

    /**
     * Writes width and height straight into the view's existing params, so the view must already
     * have layout params; reassigning them makes the view pick up the change.
     */
    @JvmStatic
    fun setViewSize(layout: View, width: Int, height: Int) {
        if (isMultiDisplayEnabled()) {
            val params = layout.layoutParams
            params.width = width
            params.height = height
            layout.layoutParams = params
        }
    }

    @JvmStatic
    private fun computeDefaultDisplayId(): Int {
        val context = AppContextHolder.getApplicationContext()
        return getDefaultDisplay(context).displayId
    }

    // Window context of type 2038 on the display returned by getCurrentDisplayId.
    @JvmStatic
    fun createCurrentDisplayWindowContext(context: Context): Context {
        // The display context is created first so that the window context is bound to the display
        // chosen by getCurrentDisplayId, not the display the given context belongs to.
        return context.createDisplayContext(
            context.getSystemService(DisplayManager::class.java).getDisplay(getCurrentDisplayId())
        ).createWindowContext(2038, null)
    }

    @JvmStatic
    fun getDefaultDisplayId(): Int {
        return defaultDisplayIdLazy.value
    }

    /**
     * With multi display enabled it prefers the second display and falls back to the default when
     * none is found; otherwise the default id is returned. The chosen id is logged on every call.
     */
    @JvmStatic
    fun getCurrentDisplayId(): Int {
        return if (isMultiDisplayEnabled()) {
            getSecondDisplayId() ?: getDefaultDisplayId()
        } else {
            getDefaultDisplayId()
        }.also { LogUtil.logDebugTagged("DisplayUtils", "getCurrentDisplayId=$it") }
    }

    /**
     * The dp width is widthPixels divided by density, then truncated: 1080 px at density 2.625
     * gives 411.4, returned as 411. If reading the metrics throws, the initial -1 is returned.
     */
    @JvmStatic
    fun getScreenWidthDp(context: Context = AppContextHolder.getApplicationContext()): Int {
        var width: Int? = -1
        try {
            width = context.resources.displayMetrics.let {
                (it.widthPixels / it.density).toInt()
                    .also { p -> LogUtil.logDebugTagged("DisplayUtils", "getScreenWidth = $p") }
            }
        } catch (e: java.lang.Exception) {
            val element = e.stackTrace[0]
            LogUtil.logErrorTagged(element.className, "line:${element.lineNumber} ${element.methodName} ${e.message}")
        }
        return width ?: -1
    }

    /**
     * Scans every display, disabled ones included, and returns the first one whose id is not the
     * default and whose name equals the default display's name. For example, a default display 0
     * named X and a display 2 also named X yields display 2; displays with other names are never
     * chosen.
     */
    @JvmStatic
    fun getSecondDisplay(context: Context): Display? {
        val displayManager =
            context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val defaultDisplay = getDefaultDisplay(context)
        displayManager
            .getDisplays("android.hardware.display.category.ALL_INCLUDING_DISABLED")
            .forEach {
                if (it.displayId != Display.DEFAULT_DISPLAY &&
                    it.name == defaultDisplay.name
                ) return it
            }
        LogUtil.logErrorTagged("DisplayUtils", "getSecondDisplay null")
        return null
    }

    /**
     * Only the not-found case repeats the search. A found id stays in cachedSecondDisplayId for
     * the process lifetime, even if that display later goes away.
     */
    @JvmStatic
    fun getSecondDisplayId(): Int? {
        if (cachedSecondDisplayId == null) {
            val context = AppContextHolder.getApplicationContext()
            cachedSecondDisplayId = getSecondDisplay(context)?.displayId
        }
        return cachedSecondDisplayId
    }

    @JvmStatic
    fun getDefaultDisplay(context: Context): Display {
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        return displayManager.getDisplay(Display.DEFAULT_DISPLAY)
    }

    @JvmStatic
    fun getDefaultScreenWidth(): Int {
        return getScreenWidthDp()
    }

    @JvmStatic
    fun setFullscreen(activity: AppCompatActivity) {
        if (isMultiDisplayEnabled()) {
            activity.window?.let {
                activity.window.addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
        }
    }

    /**
     * @return return whether the device is a fold device
     */
    @JvmStatic
    fun isFoldDevice(): Boolean {
        // The framework bool is looked up by name. An id of 0 means the resource does not exist on
        // this build, which counts as not a fold device.
        val resources = AppContextHolder.getApplicationContext().resources
        val id = resources.getIdentifier("config_lidControlsDisplayFold", "bool", "android")
        val result = if (id > 0) {
            resources.getBoolean(id)
        } else {
            false
        }
        LogUtil.logDebugTagged("DisplayUtils", "is Fold Device? $result")
        return result
    }

    @JvmStatic
    fun isNavigationBarShown(): Boolean {
        // The secure setting must equal exactly 0 for true. An absent key reads as -1, and a
        // failed read maps to null, so both end as false.
        return try {
            (Settings.Secure.getInt(
                AppContextHolder.getApplicationContext().contentResolver,
                "hide_navigationbar_enable",
                -1
            ) == 0).also {
                LogUtil.logDebugTagged("DisplayUtils", "isNavigationShow = $it")
            }
        } catch (e: Exception) {
            val element = e.stackTrace[0]
            LogUtil.logErrorTagged(element.className, "line:${element.lineNumber} ${element.methodName} ${e.message}")
            null
        } ?: false
    }

    /**
     * 是否是分屏工作状态。
     */
    @JvmStatic
    fun isParallelWindowMode(): Boolean
    {
        // Reads the global setting on every call without caching. An absent key defaults to 0, and
        // a read failure is logged; both give false.
        return try {
            Settings.Global.getInt(
                AppContextHolder.getApplicationContext().contentResolver,
                "oplus_system_folding_mode",
                0
            ) == 1
        } catch (e: Exception) {
            LogUtil.logErrorTagged("DisplayUtils", "isParallelWindowMode has an error.$e")
            false
        }.also {
            LogUtil.logDebugTagged("DisplayUtils", "isParallelWindowMode = $it")
        }
    }

    /**
     * True only when the build supports multi display and the activity's display id equals the
     * cached or newly found second display id.
     */
    @JvmStatic
    fun isActivityOnSecondDisplay(activity: Activity): Boolean {
        if (BuildFlags.isMultiDisplaySupported() &&
            activity.display?.displayId == getSecondDisplayId()
        ) {
            return true
        }
        return false
    }

    /**
     * @return whether multi display is supported and the device isn't in parallel window mode
     */
    @JvmStatic
    fun isMultiDisplayEnabled(): Boolean {
        // Because this re-reads the parallel-window setting, the gated setters can behave
        // differently from one call to the next as that mode changes.
        return BuildFlags.isMultiDisplaySupported() && !isParallelWindowMode()
    }

    /**
     * Apply the status bar top inset, ignoring visibility, to the view's top padding.
     */
    @JvmStatic
    fun applyTopInsetPadding(view: View) {
        // The status bar inset is taken even while the bar is hidden, so the top padding does not
        // change when the bar is hidden or shown. Left, right and bottom padding are reset to 0,
        // and the insets are returned unconsumed so child views still receive them.
        view.setOnApplyWindowInsetsListener { v, insets ->
            val statusBarTop = insets
                .getInsetsIgnoringVisibility(WindowInsets.Type.statusBars())
                .top
            v.setPadding(0, statusBarTop, 0, 0)
            insets
        }
    }
}
