/*
 * Hosts the header-guide pager inside a preference list. Each bind finds the ViewPager2 and page
 * indicator in the freshly bound layout and attaches the one adapter created with the preference.
 * Dot clicks move the pager. A page-change callback forwards scroll and selection events to the
 * indicator and records the selected page in lastChoiceIndex. The previous bind's callback is
 * unregistered first. After notifyChanged has been called once, every bind jumps back to
 * lastChoiceIndex.
 */
package com.oplus.sos.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.preference.PreferenceViewHolder
import androidx.viewpager2.widget.ViewPager2

import com.garberex.appcompat.indicator.COUIPageIndicator
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.sos.utils.LogUtil

import satellite.IdRes
import satellite.LayoutRes

class SOSHelperSettingHeadGuidePreference @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : COUIPreference(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Created once per preference, so every bound pager shares the same page list and the count
     * used for the dots.
     */
    private val adapter = SOSHelperSettingHeadGuideAdapter(getContext())
    private var viewPager: ViewPager2? = null
    private var pageIndicator: COUIPageIndicator? = null
    private var lastChoiceIndex = 0
    private var hasChanged = false
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    init {
        setLayoutResource(LayoutRes.preference_head_guide)
    }

    /**
     * Once set, later binds restore the last chosen page.
     */
    override fun notifyChanged() {
        super.notifyChanged()
        hasChanged = true
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        LogUtil.logDebugTagged("SOSHelperSettingHeadGuidePreference", "onBindViewHolder")
        // This must run before viewPager is reassigned, because it unregisters from the previously
        // bound pager, which is unreachable afterwards.
        pageChangeCallback?.let { viewPager?.unregisterOnPageChangeCallback(it) }
        viewPager = holder?.findViewById(IdRes.head_guide_view_pager) as? ViewPager2
        viewPager?.adapter = adapter

        pageIndicator = holder?.findViewById(IdRes.head_guide_page_indicator) as? COUIPageIndicator
        pageIndicator?.let {
            // The indicator is shown only with more than one page. One work-principle page gives 1
            // dot and GONE; two pages give VISIBLE.
            it.setDotsCount(adapter.itemCount)
            it.visibility = when (adapter.itemCount > 1) {
                true -> View.VISIBLE
                else -> View.GONE
            }
        }
        pageIndicator?.setOnDotClickListener { pageIndex ->
            scrollToPage(pageIndex)
        }
        // The callback is moved to the newly bound pager on every bind. Binds after notifyChanged
        // restore lastChoiceIndex.
        addPageChangeListener()
        // hasChanged is never reset, so once set, every later bind restores the page; before that,
        // the pager keeps its default page.
        if (hasChanged) {
            viewPager?.apply {
                setCurrentItem(lastChoiceIndex)
            }
        }

    }

    private fun scrollToPage(pageIndex: Int) {
        viewPager?.apply {
            setCurrentItem(pageIndex)
        }
    }

    private fun addPageChangeListener() {
        // The callback is kept in pageChangeCallback through also, which is how the next bind can
        // unregister it.
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                pageIndicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                pageIndicator?.onPageSelected(position)
                if (viewPager != null) {
                    // Reads the viewPager field, which after a rebind refers to the newest pager;
                    // 0 is used only if the field is null.
                    lastChoiceIndex = viewPager?.currentItem ?: 0
                    LogUtil.logDebugTagged(
                        "SOSHelperSettingHeadGuidePreference",
                        "onPageScrollStateChanged mLastChoiceIndex=$lastChoiceIndex"
                    )
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                pageIndicator?.onPageScrollStateChanged(state)
            }
        }.also { pageChangeCallback = it })
    }
}
