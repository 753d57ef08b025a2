/*
 * Hosts the auto-call settings fragment. It enables nested scrolling on the fragment's list, binds
 * the app bar to that list, shows the license statement and titles the action bar.
 */
package com.oplus.sos.ui

import android.os.Bundle
import com.oplus.sos.utils.SOSLicenseBottomPanelUtil
import satellite.IdRes
import satellite.LayoutRes
import common.PrefStringRes

class AutoCallSettingActivity : BaseActivity() {

    private lateinit var fragment: AutoCallSettingFragment

    override fun getPageName(): String = "auto_call_back"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the layout holds no fragment with this id or one of another type.
        fragment = (supportFragmentManager.findFragmentById(IdRes.autoCallFragment) as AutoCallSettingFragment)
        fragment.listView.isNestedScrollingEnabled = true
        setupActionBar()
    }

    override fun setContentLayout() {
        setContentView(LayoutRes.autoCallSetting)
    }

    /**
     * Reads the lateinit fragment, so it relies on onCreate having assigned it. An earlier read
     * throws UninitializedPropertyAccessException.
     */
    override fun bindScrollView() {
        appBarLayout?.let { layout ->
            fragment.listView?.let { layout.bindRecyclerView(it) }
        }
        SOSLicenseBottomPanelUtil.showLicenseStatement(this)
    }

    private fun setupActionBar() {
        supportActionBar?.apply {
            title = getString(PrefStringRes.autoCallTitle)
        }
    }
}
