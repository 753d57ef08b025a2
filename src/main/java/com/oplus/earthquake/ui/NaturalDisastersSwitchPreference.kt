/*
 * Switch preference whose constructors all end in the four-argument one, so every instance uses
 * the sosswitch layout. Each bind makes the summary text follow embedded links and forwards taps
 * on it to whichever listener is set at tap time.
 */
package com.oplus.earthquake.ui

import android.annotation.SuppressLint
import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.oplus.earthquake.R
import com.oplus.sos.ui.SOSSwitchPreference

/**
 * 自定义天灾相关的 SwitchPreference，在描述区域内嵌入可点击内容的链接。
 * 在默认 SOS 样式基础上提供附加点击入口。
 */
class NaturalDisastersSwitchPreference : SOSSwitchPreference {
    /** 渲染完成后缓存的 Preference 摘要视图。 */
    private var summaryView2: TextView? = null

    /** 可选的点击监听，用于委托点击事件。 */
    private var clickListener: View.OnClickListener? = null

    constructor(context: Context) : this(context, null)

    /**
     * Defaults the style attribute to the library's switch preference style. The lint suppression
     * covers reading that restricted attribute.
     */
    @SuppressLint("RestrictedApi")
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        androidx.preference.R.attr.switchPreferenceCompatStyle
    )

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : this(
        context,
        attrs,
        defStyle,
        0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyle,
        defStyleRes
    ) {
        layoutResource = R.layout.sosswitch
    }

    /**
     * 设置摘要链接的点击监听。
     *
     * @param listener 新的 `OnClickListener` 或 null 以清理点击行为。
     */
    fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The cast requires the bound layout to contain a TextView with the summary id, and the
        // cached reference is replaced on every bind.
        summaryView2 = holder.findViewById(android.R.id.summary) as TextView
        summaryView2?.apply {
            movementMethod = LinkMovementMethod.getInstance()
            // The lambda reads clickListener when tapped, so setting or clearing it after binding
            // takes effect without a rebind.
            setOnClickListener { v: View? ->
                clickListener?.onClick(v)
            }
        }
    }
}
