/*
 * A preference row that shows a title taken from the "content" styled attribute, or from
 * setContent. When enabled, it gives that title a bottom margin from a dimension resource. Changes
 * to either setting call notifyChanged so the row is bound again.
 */
package com.oplus.sos.lowbattery

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.preference.COUIPreference
import dimens.DimenRes
import satellite.AttrIds
import satellite.IdRes
import satellite.LayoutRes

class LowbatterySendPanelActionPreference(context: Context, attrs: AttributeSet) :
    COUIPreference(context, attrs) {
    
    private var titleView: TextView? = null
    private var bottomMarginPx: Int = 0
    /**
     * When true, onBindViewHolder sets the title's margins to zero except the bottom, which
     * becomes bottomMarginPx.
     */
    private var topMarginEnabled: Boolean = false
    private var content: CharSequence? = null

    init {
        val array = context.obtainStyledAttributes(attrs, AttrIds.LowbatterySendPanelActionPreference)
        content = array.getText(AttrIds.LowbatterySendPanelActionPreference_content)
        // 获取bottom margin值
        bottomMarginPx = context.getResources().getDimensionPixelSize(DimenRes.action_bottom_margin)
        array.recycle()
        initLayout()
    }

    private fun initLayout() {
        setLayoutResource(LayoutRes.lowbattery_send_panel_action_preference)
    }

    fun setTopMarginEnabled(enabled: Boolean) {
        this.topMarginEnabled = enabled
        // notifyChanged rebinds the row, so the margin change reaches the view.
        notifyChanged()
    }

    public override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        titleView = holder?.findViewById(IdRes.title) as TextView?
        if (!TextUtils.isEmpty(content)) {
            titleView?.setText(content);
        }
        if (topMarginEnabled) {
            val params = titleView?.getLayoutParams()
            // The cast requires the title's layout params to be LinearLayout.LayoutParams; any
            // other type throws ClassCastException.
            val params1 = params as LinearLayout.LayoutParams
            params1.setMargins(0, 0, 0, bottomMarginPx)
            titleView?.setLayoutParams(params1)
        }
    }


    public fun setContent(content: CharSequence) {
        // Empty text and unchanged text are ignored, so no rebind is triggered for them.
        if (!TextUtils.isEmpty(content) && content != this.content) {
            this.content = content
            notifyChanged()
        }
    }
}
