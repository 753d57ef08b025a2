/*
 * Shows the about screen: onCreate logs a page-entry statistic, then places an SOSAboutFragment in
 * the fragment container only when the "about_from" extra is "sos". Otherwise aboutFragment stays
 * null and bindScrollView binds nothing to the app bar.
 */
package com.oplus.sos.ui.about

import android.os.Bundle
import com.oplus.sos.ui.BaseActivity
import com.oplus.sos.ui.SettingsHighlightableFragment
import com.oplus.sos.utils.IntentUtil
import sos.statistics.SosStatistics
import satellite.IdRes
import satellite.LayoutRes

class SOSAboutActivity : BaseActivity() {

    private var aboutFragment: SettingsHighlightableFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logPageEnter()
        val fromPage = IntentUtil.getStringExtraOrDefault(intent, "about_from", "")
        if (fromPage == "sos") {
            showAboutFragment()
        }
    }

    override fun setContentLayout() {
        setContentView(LayoutRes.about_activity_layout)
    }

    override fun bindScrollView() {
        // Both safe calls skip binding when no fragment was added or its list view does not exist
        // yet.
        aboutFragment
            ?.listView
            ?.let { recyclerView ->
                appBarLayout?.bindRecyclerView(recyclerView)
            }
    }

    override fun getPageName(): String {
        return "about_back"
    }

    private fun showAboutFragment() {
        // Kept in the field so bindScrollView can reach the fragment's list later.
        aboutFragment = SOSAboutFragment()
        supportFragmentManager.beginTransaction()
            .replace(IdRes.fragment_container, aboutFragment as SOSAboutFragment)
            .commit()
    }

    private fun logPageEnter() {
        SosStatistics.trackEvent(this,"1001", "enter_page","about_entry")
    }
}
