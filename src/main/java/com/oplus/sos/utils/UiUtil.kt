/*
 * Binds preference widgets to LiveData and turns system bars and the back gesture on or off for an
 * activity. Preference updates dispatch on the widget type and copy enabled, checked, assignment
 * and permission state from each PrefItem. Disabling the bars calls AddonSupportApiManager, then
 * excludes the whole window from system gestures through applyGestureState, either at once or
 * after the first layout that gives the root view a size. The pending listener and the last
 * applied size are kept as view tags on the root view, which enableGesture clears. While bars are
 * disabled, an uncaught-exception handler keyed by the activity's string form finishes the
 * activity, and enabling the bars removes it again.
 */
@file:JvmName("UiUtil")

package com.oplus.sos.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.preference.Preference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.sos.ui.SOSSwitchPreference
import com.oplus.view.OplusWindowAttributesManager
import res.IdRes
import viewmodel.PrefItem

/**
 * Evaluated once, when this file's class is first loaded, and reused by every check below.
 */
private val gestureSupported: Boolean =
    OsVersionUtils.isAndroid16Plus()

/**
 * Whether the back gesture can be restricted on this system (read by the navigation bar
 * controllers).
 */
val isGestureSupported: Boolean
    get() = gestureSupported

fun Preference.observePreferenceData(
    owner: LifecycleOwner,
    liveData: LiveData<PrefItem>
) {
    // The observer follows owner's lifecycle, and each emitted PrefItem is pushed into this
    // preference.
    liveData.observe(owner) { data ->
        updatePreferenceState(this, data)
    }
}

private fun updatePreferenceState(preference: Preference, data: PrefItem) {
    LogUtil.logDebugTagged(
        "UiUtil",
        preference.key + " data change " + data
    )
    // SOSSwitchPreference is tested first so that it gets its permission flag as well as the
    // switch update; the first type that matches decides the branch.
    if (preference is SOSSwitchPreference) {
        preference.setPermissionGranted(data.permissionGranted)
        updateSwitchPreference(preference, data)
    } else if (preference is COUISwitchPreference) {
        updateSwitchPreference(preference, data)
    } else if (preference is COUIPreference) {
        preference.updateCOUIPreference(data)
    } else {
        preference.setEnabled(data.enabled)
    }
}

private fun deferGestureUntilLayout(activity: Activity) {
    if (OsVersionUtils.isAndroid14Plus() &&
        gestureSupported
    ) {
        val rootView = activity.window.decorView.rootView
        // A root view that already has a size gets the exclusion at once; otherwise it is deferred
        // to layout.
        if (rootView.width > 0 && rootView.height > 0) {
            applyGestureExclusion(activity, rootView)
            return
        } else if (rootView.getTag(IdRes.gesture_layout_listener) != null) {
            return
        } else {
            // Applies the exclusion once the root view has a size, and again whenever that size changes
            val listener: ViewTreeObserver.OnGlobalLayoutListener =
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    // Returns true when the view has a nonzero size and no stored size, or a
                    // stored size that differs; e.g. stored (1080, 2400) and a current (2400,
                    // 1080) after rotation give true.
                    private fun sizeChanged(view: View): Boolean {
                        if (view.width == 0 || view.height == 0) {
                            return false
                        } else {
                            val size: Pair<*, *>? =
                                view.getTag(IdRes.gesture_view_size) as? Pair<*, *>
                            if (size == null) {
                                return true
                            } else {
                                return !((size.first as Int) == view.width &&
                                        (size.second as Int) == view.height)
                            }
                        }
                    }

                    override fun onGlobalLayout() {
                        if (sizeChanged(rootView)) {
                            applyGestureExclusion(
                                activity,
                                rootView
                            )
                            // The size is stored after the exclusion is applied, so a later layout
                            // pass with the same size does nothing.
                            rootView.setTag(
                                IdRes.gesture_view_size,
                                Pair(rootView.width, rootView.height)
                            )
                        }
                    }
                }

            rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
            // The tag lets enableGesture find and remove this listener later.
            rootView.setTag(IdRes.gesture_layout_listener, listener)
        }
    }
}

private fun enableGesture(activity: Activity) {
    if (!OsVersionUtils.isAndroid14Plus()) {
        return
    } else {
        LogUtil.logInfoTagged("UiUtil", "enableGesture")
        val rootView = activity.window.decorView.rootView
        run {
            // Removing the listener and clearing both tags keeps a pending layout pass from
            // reapplying the exclusion, and lets a later disable register a fresh listener.
            val layoutListener = rootView.getTag(IdRes.gesture_layout_listener)
            if (layoutListener is ViewTreeObserver.OnGlobalLayoutListener) {
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            }
            rootView.setTag(IdRes.gesture_layout_listener, null)
            rootView.setTag(IdRes.gesture_view_size, null)
        }

        // The restriction and the exclusion rects are reset only once the root view has a size.
        if (rootView.width > 0 && rootView.height > 0) {
             OplusWindowAttributesManager.setBackGestureRestriction(activity.window, 0)
             activity.window.setSystemGestureExclusionRects(
                emptyList()
             )
         }
    }
}

fun enableNavigationBack(activity: Activity) {
    LogUtil.logDebugTagged("UiUtil", "enableNavigationBack")
    // The two navigation-back entry points differ only in the value passed to
    // disableStatusBarCustom; both then re-enable the gesture.
    AddonSupportApiManager.disableStatusBarCustom(activity, 18874368)
    applyGestureState(activity, true)
}

fun enableNavigationBackWithoutStatusBar(activity: Activity) {
    LogUtil.logDebugTagged(
        "UiUtil",
        "enableNavigationBackWithoutStatusBar"
    )
    AddonSupportApiManager.disableStatusBarCustom(activity, 18939904)
    applyGestureState(activity, true)
}

private fun applyGestureExclusion(activity: Activity, view: View) {
    // The exclusion rect covers the whole view, from (0, 0) to its width and height.
    val rect = Rect(0, 0, view.width, view.height)
    LogUtil.logInfoTagged(
        "UiUtil",
        "disableGesture:$rect"
    )
    val gestureRects: MutableList<Rect> =
        ArrayList()
    gestureRects.add(rect)
    OplusWindowAttributesManager.setBackGestureRestriction(
        activity.window,
        1
    )
    activity.window.setSystemGestureExclusionRects(gestureRects)
}

fun Activity.hideNavigationBars() {
    LogUtil.logInfoTagged("UiUtil", "hideNavigationBars")
    androidx.core.view.WindowCompat.getInsetsController(
        window, window.decorView
    )
        .hide(androidx.core.view.WindowInsetsCompat.Type.navigationBars())
}

fun COUIPreference.updateCOUIPreference(data: PrefItem) {
    setEnabled(data.enabled)
    setAssignment(data.assignment)
}

private fun updateSwitchPreference(preference: COUISwitchPreference, data: PrefItem) {
    preference.setEnabled(data.enabled)
    preference.isChecked = data.checked
    preference.setAssignment(data.assignment)
}

/**
 * Does nothing below Android 14 or when gestures are unsupported; enabling clears the exclusion,
 * and disabling applies it now or after layout.
 */
private fun applyGestureState(activity: Activity, enable: Boolean) {
    if (!OsVersionUtils.isAndroid14Plus() ||
        !gestureSupported
    ) {
        return
    } else if (enable) {
        enableGesture(activity)
    } else {
        deferGestureUntilLayout(activity)
    }
}

fun setNavigationBarEnable(activity: Activity, enable: Boolean) {
    // On the primary display with gesture support, the status-bar APIs are used; on a second
    // display or without support, only the home and menu lock is toggled.
    if (!DisplayUtils.isActivityOnSecondDisplay(activity) &&
        gestureSupported
    ) {
        if (enable) {
            AddonSupportApiManager.resetStatusBarOnResume(activity)
        } else {
            AddonSupportApiManager.disableAllBars(activity)
        }
    } else {
        AddonSupportApiManager.setHomeAndMenuLock(activity, !enable)
    }
    applyGestureState(activity, enable)
    LogUtil.logInfoTagged(
        "UiUtil",
        "setNavigationBarEnable:$enable"
    )
    // While the bars are disabled, an uncaught exception finishes the activity; the same
    // activity.toString() key is used to unregister the handler when the bars are enabled.
    if (!enable) {
        ThreadExceptionHandler.register(
            activity.toString()
        ) { t: Thread, th: Throwable ->
            finishActivityOnError(
                activity,
                t,
                th
            )
        }
    } else {
        ThreadExceptionHandler.unregister(activity.toString())
    }
}

private fun finishActivityOnError(activity: Activity, t: Thread, th: Throwable) {
    activity.finish()
}

fun setSystemBarsEnable(activity: Activity, enable: Boolean) {
    // Without gesture support, the home and menu lock is toggled and the status-bar panel is reset
    // or disabled; with support, a second display only toggles the lock.
    if (!gestureSupported) {
        AddonSupportApiManager.setHomeAndMenuLock(activity, !enable)
        if (enable) {
            AddonSupportApiManager.resetStatusBarOnPause(activity)
        } else {
            AddonSupportApiManager.disableStatusBarPanel(activity)
        }
    } else if (DisplayUtils.isActivityOnSecondDisplay(activity)) {
        AddonSupportApiManager.setHomeAndMenuLock(activity, !enable)
    } else if (enable) {
        AddonSupportApiManager.resetStatusBarOnDestroy(activity)
    } else {
        AddonSupportApiManager.disableStatusBarTiles(activity)
    }
    applyGestureState(activity, enable)
    LogUtil.logInfoTagged(
        "UiUtil",
        "setSystemBarsEnable:$enable"
    )
    // Uses the same handler registration as setNavigationBarEnable, with its own finishing
    // callback under the same key, so whichever call runs later replaces or removes it.
    if (!enable) {
        ThreadExceptionHandler.register(
            activity.toString()
        ) { t: Thread, th: Throwable ->
            finishActivityOnSystemBarError(
                activity,
                t,
                th
            )
        }
    } else {
        ThreadExceptionHandler.unregister(activity.toString())
    }
}

private fun finishActivityOnSystemBarError(activity: Activity, t: Thread, th: Throwable) {
    activity.finish()
}

fun Preference.setPreferenceVisible(
    préférenceVisible: Boolean?
) {
    LogUtil.logDebugTagged(
        "UiUtil",
        "setVisibleEx " + key + " " + préférenceVisible
    )
    // A null argument leaves the current visibility unchanged; it is only logged.
    if (préférenceVisible != null) {
        setVisible(préférenceVisible)
    }
}
