package com.oplus.sos.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.oplus.sos.utils.FlexibleWindowUtils
import com.oplus.sos.utils.IntentUtil
import com.oplus.sos.utils.SOSUtils
import com.oplus.sos.utils.ScrollMarginAdjuster
import com.oplus.sos.utils.hideNavigationBars
import satellite.IdRes
import satellite.LayoutRes
import satellite.StringRes

/**
 * Tells where a function works (its "support range"): with "click_type" 0 that of emergency alarm
 * assistance, with 1 that of the first-aid information. Opened from the links of the statement
 * pages through StatementNavigator; "extra_from" tells whether the boot wizard opened it.
 */
class SupportRangeActivity : BaseActivity() {

    private var scrollView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val clickType = IntentUtil.getIntExtraSafely(intent, "click_type", 0)
        val fromSource = IntentUtil.getIntExtraSafely(intent, "extra_from", -1)
        val title = if (clickType == 1) StringRes.firstAidSupportRangeTitle else StringRes.alarmAssistanceSupportRangeTitle
        val content = if (clickType == 1) StringRes.firstAidSupportRange else StringRes.alarmAssistanceSupportRange
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = getString(title)
        }
        findViewById<TextView>(IdRes.supportRangeContent)?.text = getString(content)
        scrollView = findViewById(IdRes.supportRangeScrollView)
        // The boot wizard shows its own navigation, as on the statement pages.
        if (SOSUtils.isBootWizardMode(fromSource)) {
            hideNavigationBars()
        }
    }

    override fun setContentLayout() {
        setContentView(LayoutRes.activitySupportRange)
    }

    override fun bindScrollView() {
        scrollView?.let { ScrollMarginAdjuster(this, appBarLayout, it) }
    }

    override fun finish() {
        super.finish()
        FlexibleWindowUtils.overrideCloseAnimation(this)
    }
}
