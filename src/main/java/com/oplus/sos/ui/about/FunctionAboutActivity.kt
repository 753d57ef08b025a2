/*
 * Hosts an About screen whose content fragment and action-bar title depend on the click_type
 * extra. onCreate reads clickType and swaps in FunctionAboutFragment for 3 or 4, or
 * NaturalDisastersAboutFragment for 5, then sets the title. bindScrollView links the shown
 * fragment's list to the app bar.
 */
package com.oplus.sos.ui.about

import android.os.Bundle
import com.oplus.earthquake.ui.NaturalDisastersAboutFragment
import com.oplus.sos.ui.BaseActivity
import com.oplus.sos.ui.SettingsHighlightableFragment
import com.oplus.sos.utils.IntentUtil
import com.oplus.sos.utils.LogUtil
import common.IdRes
import satellite.LayoutRes
import resource.PrefStringRes

class FunctionAboutActivity : BaseActivity() {

    /**
     * -1 when the extra is absent; values other than 3, 4 or 5 add no fragment and show the
     * about_function title.
     */
    private var clickType: Int = -1

    /**
     * Null until a fragment is shown, and stays null for unsupported types.
     */
    private var fragment: SettingsHighlightableFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        clickType = IntentUtil.getIntExtraSafely(intent, "click_type", -1)
        LogUtil.logDebugTagged("FunctionAboutActivity", "clickType = $clickType")
        when (clickType) {
            3, 4 -> showFunctionAboutFragment()
            5 -> showNaturalDisastersFragment()
        }
        setupActionBarTitle()
    }

    override fun setContentLayout() {
        setContentView(LayoutRes.settings_activity)
    }

    override fun bindScrollView() {
        // Skipped when there is no fragment or its listView is null.
        fragment?.listView?.let {
            appBarLayout?.bindRecyclerView(it)
        }
    }

    /**
     * 显示功能说明Fragment
     */
    private fun showFunctionAboutFragment() {
        fragment = FunctionAboutFragment()
        // replace puts the fragment into the settings_activity container; commit is asynchronous,
        // so the fragment's views may not exist right after this call.
        supportFragmentManager.beginTransaction()
            .replace(IdRes.settings_activity, fragment as FunctionAboutFragment)
            .commit()
    }

    /**
     * 显示自然灾害相关的说明Fragment
     */
    private fun showNaturalDisastersFragment() {
        fragment = NaturalDisastersAboutFragment()
        supportFragmentManager.beginTransaction()
            .replace(IdRes.settings_activity, fragment as NaturalDisastersAboutFragment)
            .commit()
    }


    /**
     * 设置ActionBar标题
     * 根据功能类型显示对应的标题
     */
    private fun setupActionBarTitle() {
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)

            // The title comes from clickType alone, so it is set even when no fragment was added.
            it.title = getTitleForType(clickType)
        }
    }

    /**
     * 根据功能类型获取对应的标题文本
     *
     * @param type 功能类型
     * @return 对应的标题
     */
    private fun getTitleForType(type: Int): String {
        return getString(
            when (type) {
                3 -> PrefStringRes.about_alarm_assistance
                4 -> PrefStringRes.about_location_share
                5 -> PrefStringRes.about_natural_disasters
                else -> PrefStringRes.about_function
            }
        )
    }

    companion object

}
