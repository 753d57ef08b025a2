/*
 * Base activity that gives subclasses a navigation bar strategy, created in onCreate through an
 * overridable factory method. The strategy is refreshed in onResume together with an immersive
 * status bar. Initialization work is queued once for when the main thread is idle. Content views
 * are placed next to a full-size ImageView wrapper unless a subclass opts out. On fold devices, a
 * global folding-mode setting is watched between onStart and onStop, and each change calls
 * onFoldingModeChanged.
 */
package com.oplus.sos.ui

import android.content.Context
import android.database.ContentObserver
import android.os.Bundle
import android.os.Looper
import android.os.RemoteException
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.oplus.sos.utils.DisplayUtils
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.StatusBarUtil
import navbar.NavBarControllerFactory
import navbar.NavBarStrategy
import satellite.BuildFlags
import startup.IdleInitializer

/**
 * 所有需要导航栏适配的 Activity 继承此类。
 *
 * 专业术语解释：
 * - 空闲时机（idle handler）：把一段代码塞进消息队列，等所有同步消息处理完、
 *   进入空闲状态时才执行。
 */
open class NavigationBaseActivity : AppCompatActivity() {
    private var navigationController: NavBarStrategy? = null
    /**
     * With a null handler, onChange is delivered without being posted to the main thread.
     * Overrides of onFoldingModeChanged should therefore not assume they run on the UI thread.
     */
    private val foldingModeObserver =
        object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) {  //折叠模式改变时回调
                onFoldingModeChanged()
            }
        }

    /**
     * 创建导航栏控制器，默认由 [NavBarControllerFactory.createNavBarController] 创建。
     */
    protected open fun createNavigationController(): NavBarStrategy = NavBarControllerFactory.createNavBarController(this)

    /**
     * 是否需要在 setContentView 时自动包裹内容。
     * 默认返回 true。
     */
    open fun shouldWrapContent(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before a subclass's onCreate body continues, so overrides of
        // createNavigationController must not depend on fields that the subclass sets later.
        navigationController = createNavigationController()

        // 当前线程消息队列空闲时才执行
        Looper.myQueue().addIdleHandler {
            this@NavigationBaseActivity.refreshNavigationState()
            false // 返回 false，执行一次后即移除
        }
    }

    override fun onResume() {
        super.onResume()
        navigationController?.updateNavBar()
        StatusBarUtil.applyImmersiveStatusBar(this)
    }

    override fun setContentView(layoutResID: Int) {
        // Inflating with a null root ignores the root's layout_ attributes. Routing through
        // setContentView(View) applies the wrapping logic to resource layouts as well.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null))
    }

    /**
     * 需要包裹时，先以一个 ImageView 作为内容视图，再把传入的 view 插入到其父容器的第一个位置。
     * 子类可通过 [shouldWrapContent] 返回 `false` 来完全关闭此行为。
     */
    override fun setContentView(view: View?) {
        if (view != null && shouldWrapContent()) {
            // The ImageView becomes the content view, and the given view is then added to the
            // ImageView's parent at index 0. The two end up as siblings, with the real content
            // drawn before the ImageView.
            val container: View = createContentWrapper(this)
            super.setContentView(container)
            (container.parent as ViewGroup).let { parentGroup ->
                DisplayUtils.applyTopInsetPadding(view)
                parentGroup.addView(view, 0) // 将 view 插入到第一个位置
            }
        } else {
            super.setContentView(view)
        }
    }

    /**
     * No drawable is set here. FIT_XY makes any image set later stretch to fill the view.
     */
    private fun createContentWrapper(context: Context): View = ImageView(context).also {
        it.scaleType = ImageView.ScaleType.FIT_XY
        DisplayUtils.applyTopInsetPadding(it)
    }


    /**
     * 子类可覆盖此方法，在主线程空闲时执行。
     * 默认实现：以应用 Context 调用 [IdleInitializer.initialize]。
     */
    protected open fun refreshNavigationState() {
        IdleInitializer.initialize(applicationContext)
    }

    // 折叠模式变化时回调，子类可覆盖
    open fun onFoldingModeChanged() {
    }

    override fun onStart() {
        super.onStart()
        if (BuildFlags.isFoldDevice()) {
            // notifyForDescendants is false, so only this exact URI triggers the observer.
            // Unregistering in onStop uses the same fold-device check, keeping the pair balanced.
            contentResolver.registerContentObserver(
                Settings.Global.getUriFor("oplus_system_folding_mode"), false, foldingModeObserver
            )
        }
    }

    override fun onStop() {
        super.onStop()
        if (BuildFlags.isFoldDevice()) {
            //取消注册observer
            try {
                contentResolver.unregisterContentObserver(foldingModeObserver)
            } catch (e: RemoteException) {
                LogUtil.logErrorTagged(TAG, "exception in unregister observer $e")
            }
        }
    }

    companion object {
        private const val TAG = "NavigationBaseActivity"
    }
}
