/*
 * Places a colored view with id customNavigationBar at the bottom of a content frame and gives the
 * frame's first child a matching bottom margin. A decor-view insets listener keeps navBarHeight at
 * the navigation bar's bottom inset and reapplies it to both views. ensureRemoved clears that
 * listener, zeroes the height and detaches the view. The bar view and child are cached, so one
 * helper serves repeated add and remove.
 */
package navbar

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.core.view.WindowInsetsCompat
import com.oplus.sos.utils.findActivity
import com.oplus.sos.utils.LogUtil
import res.DimenRes
import res.IdRes

internal class NavBarInsetsHelper {

    /**
     * Created on the first ensureAdded and reused after removal, keeping its last background
     * color.
     */
    private var navBarView: View? = null
    private var contentChild: View? = null
    private var navBarHeight = 0

    fun ensureAdded(group: ViewGroup) {
        if (group.findViewById<View?>(IdRes.customNavigationBar) != null) {
            LogUtil.logDebugTagged("CustomNavigationView", "ensureAdd-return, is added")
            return
        }

        val activity = findActivity(group.context)
        // The listener is set before the child check, so it stays installed even when the group
        // has no child and nothing is added.
        attachInsetsListener(activity?.window)

        val child = group.getChildAt(0) ?: return
        if (navBarView == null) {
            val view = View(group.context).apply {
                id = IdRes.customNavigationBar
            }

            (child.layoutParams as ViewGroup.MarginLayoutParams)
                .bottomMargin = navBarHeight

            val p = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                navBarHeight
            )
            p.gravity = Gravity.BOTTOM
            view.layoutParams = p
            navBarView = view
        }
        LogUtil.logDebugLazy("CustomNavigationView") { "ensureAdd-height:$navBarHeight" }
        group.addView(navBarView)
        contentChild = child
        // Posted so it runs after addView, when the new bar can report isAttachedToWindow;
        // applyNavHeight sets the child's margin only while the bar is attached.
        child.post {
            applyNavHeight(navBarHeight)
        }
    }

    fun ensureRemoved(group: ViewGroup) {
        if (group.findViewById<View?>(IdRes.customNavigationBar) == null) {
            LogUtil.logDebugTagged("CustomNavigationView", "ensureRemove-return not added")
            return
        }
        val activity = findActivity(group.context)
        activity?.window?.decorView?.setOnApplyWindowInsetsListener(null)
        LogUtil.logDebugTagged("CustomNavigationView", "ensureRemove")
        // This runs while the view is still attached, so the attached branch sets both the bar
        // height and the child's margin to 0.
        applyNavHeight(0)
        group.removeView(navBarView)
    }

    fun setNavBarColor(color: Int) {
        navBarView?.setBackgroundColor(color)
    }

    private fun attachInsetsListener(window: Window?) {
        val decorView = window?.decorView ?: return
        decorView.rootWindowInsets?.let {
            navBarHeight = computeNavBarHeight(decorView, it)
        }
        decorView.setOnApplyWindowInsetsListener { _, insets ->
            navBarHeight = computeNavBarHeight(decorView, insets)
            applyNavHeight(navBarHeight)
            insets
        }
    }

    private fun computeNavBarHeight(decorView: View, insets: WindowInsets): Int {
        val navBarInfo = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        var height = navBarInfo.bottom
        val limit = decorView.resources?.getDimension(DimenRes.navigationBarMinHeight)
        LogUtil.logDebugLazy("CustomNavigationView") {
            "getNavigationBarHeight = $height, limit: $limit"
        }
        // A bottom inset below the limit is not treated as a navigation bar.
        if (limit != null && height < limit) {
            height = 0
        }
        return height
    }

    private fun applyNavHeight(height: Int) {
        val navigationBarView = navBarView ?: return
        val child = contentChild ?: return

        // Compares against the laid-out height, so a bar not yet laid out (height 0) gets new
        // params unless the target is also 0.
        if (navigationBarView.height != height) {
            val params = navigationBarView.layoutParams
            params.height = height
            navigationBarView.layoutParams = params
        }

        val p = child.layoutParams as ViewGroup.MarginLayoutParams
        // While attached, the margin follows the height, so 48 sets bottomMargin to 48; when
        // detached, the margin is reset to 0. Unchanged values request no layout.
        when {
            navigationBarView.isAttachedToWindow && p.bottomMargin != height -> {
                p.bottomMargin = height
                child.layoutParams = p
            }

            !navigationBarView.isAttachedToWindow && p.bottomMargin != 0 -> {
                p.bottomMargin = 0
                child.layoutParams = p
            }
        }
    }

    companion object
}
