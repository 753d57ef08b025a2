/*
 * Drives the navigation bar of an AppCompat activity from two flags, enabled and focused. Changing
 * either flag queues a delayed applyState on the decor root. applyState asks a factory-made
 * strategy to hide or show the bar, then calls either the unfocus function or the enable function.
 * The strategy is built lazily, and its hide condition is that gestures are supported and the
 * controller is both enabled and focused.
 */
package navbar

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.oplus.sos.utils.enableNavigationBack
import com.oplus.sos.utils.isGestureSupported
import com.oplus.sos.utils.setNavigationBarEnable

internal open class LegacyNavBarController @JvmOverloads constructor(
    private val activity: AppCompatActivity,
    private val heightProvider: (() -> Int?)? = null,
    private val setEnableFun: (Activity, Boolean) -> Unit = { act, enabled ->
        setNavigationBarEnable(act, enabled)
    },
    private val unFocusFun: (Activity) -> Unit = { act ->
        enableNavigationBack(act)
    }
) : NavBarStrategy {
    // Lazy keeps its first result, even null, so a decor view missing on first use leaves every
    // later refresh a no-op.
    private val decorRootLazy = lazy {
        activity.window?.decorView?.rootView
    }
    private val controllerLazy = lazy {
        if (heightProvider != null) {
            NavBarControllerFactory.createNavBarController(
                activity,
                activeForEnable = {
                    isGestureSupported && isEnabled && focused
                },
                heightProvider = heightProvider
            )
        } else {
            // Without a heightProvider, the factory's default supplies the window background
            // color.
            NavBarControllerFactory.createNavBarController(
                activity,
                activeForEnable = {
                    isGestureSupported && isEnabled && focused
                }
            )
        }
    }
    private val retryRunnableLazy = lazy {
        object : Runnable {
            override fun run() {
                // A retry that fires after the activity has left RESUMED is dropped.
                if (activity.lifecycle.currentState != Lifecycle.State.RESUMED) {
                    return
                }
                applyState()
            }
        }
    }

    private var enabled = true
    private var focused = true

    protected open val isEnabled: Boolean
        get() = enabled

    val activityInternal: AppCompatActivity
        get() = activity

    override fun updateNavBar() {
        applyState()
    }

    override fun showNavBar(color: Int) = controller.showNavBar(color)

    override fun hideNavBar() = controller.hideNavBar()

    fun applyForcedEnable() {
        setEnableFun(activity, true)
    }

    fun setFocused(focused: Boolean) {
        this.focused = focused
        val needRefresh =
            activity.lifecycle.currentState == Lifecycle.State.RESUMED &&
                    isEnabled
        if (needRefresh) {
            refreshDelayed()
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        // Unlike setFocused, this refreshes in any lifecycle state; the retry runnable itself
        // checks for RESUMED.
        refreshDelayed()
    }

    protected fun refreshDelayed() {
        decorRoot?.let { root ->
            root.removeCallbacks(retryRunnable)
            root.postDelayed(retryRunnable, 100)
        }
    }

    private fun applyState() {
        controller.updateNavBar()
        // Cancels any queued retry, since the state has just been applied.
        decorRoot?.removeCallbacks(retryRunnable)
        val needDisableGesture =
            activity.lifecycle.currentState == Lifecycle.State.RESUMED &&
                    !focused &&
                    isEnabled &&
                    isGestureSupported
        if (needDisableGesture) {
            unFocusFun(activity)
        } else {
            // Receives the negation: an enabled controller calls setEnableFun(activity, false),
            // and a disabled one calls it with true.
            setEnableFun(activity, !isEnabled)
        }
    }

    private val controller: NavBarStrategy
        get() = controllerLazy.value

    private val decorRoot: View?
        get() = decorRootLazy.value

    private val retryRunnable: Runnable
        get() = retryRunnableLazy.value

    companion object
}
