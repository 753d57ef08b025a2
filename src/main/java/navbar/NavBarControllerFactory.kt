/*
 * Builds the navigation bar strategy for the running OS version and holds its implementations. The
 * overlay variant places a colored view at the bottom of the content frame through
 * NavBarInsetsHelper. The transparent variant first makes the system bar transparent and lays
 * content beneath it, then does the same. Showing and hiding follow
 * BaseNavBarController.updateNavBar, which hides when activeForEnable returns true and otherwise
 * shows with the provider's value.
 */
package navbar

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.oplus.sos.utils.OsVersionUtils
import com.oplus.sos.utils.WindowBackgroundUtils

internal class NavBarControllerFactory {

    companion object {
        fun createNavBarController(
            activity: Activity,
            activeForEnable: (() -> Boolean)? = null,
            heightProvider: (() -> Int?)? = { getDefaultNavBarHeight(activity) }
        ): NavBarStrategy {
            // Order matters: the Android 15 check comes first, so those versions get the overlay
            // even if isSupported is also true. Any other version gets the no-op.
            return when {
                OsVersionUtils.isAndroid15Plus() -> OverlayNavBarController(
                    activity,
                    activeForEnable,
                    heightProvider
                )
                OsVersionUtils.isSupported() -> TransparentNavBarController(
                    activity,
                    activeForEnable,
                    heightProvider
                )
                else -> NoOpNavBarController()
            }
        }

        private fun getDefaultNavBarHeight(activity: Activity): Int? {
            // The returned value is the window background color, which showNavBar applies as the
            // bar color.
            return WindowBackgroundUtils.getWindowBgColor(activity)
        }
    }

    private open class OverlayNavBarController(
        activity: Activity,
        activeForEnable: (() -> Boolean)?,
        heightProvider: (() -> Int?)?
    ) : BaseNavBarController(activity, activeForEnable, heightProvider) {

        private val navBarHelper = NavBarInsetsHelper()

        private fun attachNavBar() {
            val root = getActivity().findViewById<View>(android.R.id.content) as ViewGroup
            navBarHelper.ensureAdded(root)
        }

        private fun detachNavBar() {
            val root = getActivity().findViewById<View>(android.R.id.content) as ViewGroup
            navBarHelper.ensureRemoved(root)
        }

        override fun showNavBar(color: Int) {
            attachNavBar()
            navBarHelper.setNavBarColor(color)
            // Contrast enforcement is turned off on both show and hide, so the system adds no
            // contrast scrim behind the custom bar.
            getActivity().window?.isNavigationBarContrastEnforced = false
        }

        override fun hideNavBar() {
            getActivity().window?.isNavigationBarContrastEnforced = false
            detachNavBar()
        }
    }

    private class TransparentNavBarController(
        activity: Activity,
        activeForEnable: (() -> Boolean)?,
        heightProvider: (() -> Int?)?
    ) : OverlayNavBarController(activity, activeForEnable, heightProvider) {

        private fun setTransparentNavBar(window: Window) {
            // The layout flags are ORed into the existing ones, so other visibility flags on the
            // decor view are kept; a color of 0 is fully transparent.
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.navigationBarColor = 0
        }

        override fun showNavBar(color: Int) {
            val window = getActivity().window
            if (window != null) {
                setTransparentNavBar(window)
            }
            super.showNavBar(color)
        }

        override fun hideNavBar() {
            val window = getActivity().window
            if (window != null) {
                setTransparentNavBar(window)
            }
            super.hideNavBar()
        }

        companion object
    }

    /**
     * Returned on unsupported versions; every call does nothing, so callers need no version
     * checks.
     */
    private class NoOpNavBarController : NavBarStrategy {
        override fun updateNavBar() {
        }

        override fun showNavBar(color: Int) {
        }

        override fun hideNavBar() {
        }
    }
}
