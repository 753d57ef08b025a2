/*
 * Shows the cloud-sync settings screen. onCreate looks up the settings fragment placed by the
 * layout, and bindScrollView ties the app bar to that fragment's list, shows the license statement
 * and sets the toolbar title.
 */
package com.oplus.sos.cloudsync.ui

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import sync.FragmentIds
import sync.LayoutIds
import sync.StringIds
import com.oplus.sos.ui.BaseActivity
import com.oplus.sos.utils.SOSLicenseBottomPanelUtil

class CloudSyncSettingActivity : BaseActivity() {

    private var settingFragment: CloudSyncSettingFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The as? cast yields null if the fragment is missing or of another type, and
        // bindScrollView then skips binding the list.
        settingFragment =
            (supportFragmentManager.findFragmentById(FragmentIds.settingFragment) as? CloudSyncSettingFragment)
    }

    override fun setContentLayout() {
        setContentView(LayoutIds.activityCloudSyncSetting)
    }

    override fun bindScrollView() {
        appBarLayout?.let { layout ->
            val listView: RecyclerView? = settingFragment?.listView
            if (listView != null) {
                layout.bindRecyclerView(listView)
            }
        }
        SOSLicenseBottomPanelUtil.showLicenseStatement(this)
        toolbar?.apply {
            title = getString(StringIds.cloudSyncSettingTitle)
            titleView.textDirection = View.TEXT_DIRECTION_LOCALE
        }
    }
}
