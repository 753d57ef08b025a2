/*
 * Hosts EmergencyContactsSettingFragment in the subSettingFragment container. bindScrollView then
 * links the fragment's list to the app bar and shows the license statement. Because bindScrollView
 * reads the lateinit fragment, it must run only after onCreate has assigned it.
 */
package com.oplus.sos.ui

import android.os.Bundle
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SOSLicenseBottomPanelUtil
import satellite.R

class EmergencyContactsSettingActivity : BaseActivity() {

    companion object{
        private const val TAG: String = "EmergencyContactsSettingActivity"
    }

    private lateinit var fragment: EmergencyContactsSettingFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.logDebugTagged(TAG, "onCreate..")
        // A fresh fragment is created and swapped in on every onCreate, including when the
        // activity is recreated.
        fragment = EmergencyContactsSettingFragment()
        val fm = supportFragmentManager
        fm.beginTransaction().replace(R.id.subSettingFragment, fragment).commit()
    }

    override fun setContentLayout() {
        setContentView(R.layout.sos_activity_emergency_contacts_setting)
    }

    override fun bindScrollView() {
        // If the fragment's listView is still null, app bar binding is skipped. The license
        // statement is shown either way.
        fragment.listView?.let {
            appBarLayout?.bindRecyclerView(it)
        }
        SOSLicenseBottomPanelUtil.showLicenseStatement(this)
    }
}
