/*
 * Specializes the emergency call detail screen for a mini display by swapping in mini layouts,
 * item colors and container margins, and by turning off content wrapping and the bottom panel. The
 * operation handler is chosen by OS version and receives the same callback either way. While
 * foldChanging is set, onActivityResult drops every result. getFoldTarget pairs the full
 * EmergencyCallDetailActivity class with the default display id.
 */
package com.oplus.sos.ui

import android.content.Intent
import android.content.res.ColorStateList
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.oplus.sos.utils.DisplayUtils
import com.oplus.sos.utils.OsVersionUtils
import common.R as CommonR
import operation.handler.OperationCallback
import operation.handler.OperationHandler
import operation.handler.Os13Point2OperationHandler
import operation.handler.SubOperationHandler
import satellite.R

class EmergencyCallDetailMiniActivity : EmergencyCallDetailActivity() {
    /**
     * Versions at 29 or above get Os13Point2OperationHandler; every other version falls back to
     * SubOperationHandler. Both are bound to this activity and the given callback.
     */
    override fun createOperationHandler(callback: OperationCallback): OperationHandler {
        if (OsVersionUtils.isOplusOsVersionAtLeast29()) {
            return Os13Point2OperationHandler(this, callback)
        }
        return SubOperationHandler(this, callback)
    }

    fun getTitleRes() = R.layout.title_mini
    override fun getContentLayoutRes() = R.layout.e2c_activity_emergency_call_detail_mini
    /**
     * hasPadding picks between the padded preference item layout and the simple mini item layout.
     */
    override fun getNumberItemLayout(hasPadding: Boolean) =
        if (hasPadding) R.layout.preference_layout_mini else R.layout.sos_simple_mini_preference
    fun getFooterRes() = R.layout.sos_emergency_call_detail_footer_mini
    override fun shouldWrapContent(): Boolean = false
    fun addExtraView(view: LinearLayout, displayID: Int) {
        // The mini layout adds no extra views.
    }

    /**
     * Every item gets the divider background and an icon tinted with the title color. Only index 1
     * also recolors its title and gives its summary the hint color. Every other index recolors
     * just the summary, using the title color.
     */
    override fun setItemBackground(rootView: View?, titleView: TextView?, summaryView: TextView?, index: Int) {
        rootView?.background = getDrawable(R.drawable.divide_line)
        if (index == 1) {
            titleView?.setTextColor(getColor(R.color.sos_emergency_phone_list_title_color))
            summaryView?.setTextColor(getColor(R.color.sos_emergency_phone_type_hint))
        } else {
            summaryView?.setTextColor(getColor(R.color.sos_emergency_phone_list_title_color))
        }
        rootView?.findViewById<View>(R.id.item_icon)
            ?.backgroundTintList =
            ColorStateList.valueOf(getColor(R.color.sos_emergency_phone_list_title_color))
    }

    /**
     * The top margin is written only when hasPadding is true, so otherwise the incoming value is
     * kept. Start and end margins always get the same mini preference margin.
     */
    override fun configureContainerParams(param: LinearLayout.LayoutParams, hasPadding: Boolean) {
        if (hasPadding) {
            param.topMargin = resources.getDimensionPixelSize(R.dimen.e2c_detail_list_top_margin)
        }
        val dimensionPixelSize = resources.getDimensionPixelSize(CommonR.dimen.sos_mini_preference_margin)
        param.marginStart = dimensionPixelSize
        param.marginEnd = dimensionPixelSize
    }

    /**
     * During a fold change, results are dropped without reaching super. Request code 101 closes
     * this screen, 100 cancels the current operation through operationHandler, and any other code
     * goes to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (foldChanging) {
            return
        }
        when (requestCode) {
            101 -> {
                finish()
            }
            100 -> {
                operationHandler.cancel()
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    fun getIconRes() = R.drawable.e2c_phone_mini
    override fun isBottomPanelEnabled(): Boolean = false
    override fun getFoldTarget(): Pair<Class<*>, Int> =
        EmergencyCallDetailActivity::class.java to DisplayUtils.getDefaultDisplayId()
}
