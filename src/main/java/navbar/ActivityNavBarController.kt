/*
 * Adds a hidden flag to the legacy controller that forces isEnabled to false. The flag starts from
 * AccessibilityUtils.isTalkbackMode(). setSystemBarsEnable is wired as the enable function and
 * enableNavigationBackWithoutStatusBar as the unfocus function.
 */
package navbar

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.oplus.sos.utils.AccessibilityUtils
import com.oplus.sos.utils.enableNavigationBackWithoutStatusBar
import com.oplus.sos.utils.setSystemBarsEnable

internal class ActivityNavBarController(activity: AppCompatActivity) : LegacyNavBarController(
    activity = activity,
    heightProvider = null,
    setEnableFun = { act, enable ->
        setSystemBarsEnable(act, enable)
    },
    unFocusFun = { act ->
        enableNavigationBackWithoutStatusBar(act)
    }
) {
    private var navBarHidden: Boolean = AccessibilityUtils.isTalkbackMode()

    fun setNavBarHidden(hidden: Boolean) {
        navBarHidden = hidden
        // A refresh is queued only while the activity is resumed; otherwise the new flag takes
        // effect at the next apply.
        val needRefresh = activityInternal.lifecycle.currentState == Lifecycle.State.RESUMED
        if (needRefresh) {
            refreshDelayed()
        }
    }

    override val isEnabled: Boolean
        get() = super.isEnabled && !navBarHidden
}
