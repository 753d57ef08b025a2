/*
 * Footer preference for the share panel that inflates its own layout and, on each bind, finds a
 * button and a text view in it. Every constructor calls initLayout, so the layout resource is the
 * same whichever path builds the preference.
 */
package com.oplus.sos.mms.panel.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil
import satellite.IdRes
import satellite.LayoutRes

class ShareMessageFooterPreference : BaseShareMessagePreference {
    private var footerButton: COUIButton? = null

    interface FooterClickListener {
    }

    constructor(context: Context) : super(context) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initLayout()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initLayout()
    }

    private fun initLayout() {
        layoutResource = LayoutRes.share_message_footer_preference
    }

    val listener: FooterClickListener?
        get() = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val buttonView = holder.findViewById(IdRes.footer_button)
        // When the view is missing or is not a COUIButton the reference is null and no click
        // handler is attached to it.
        footerButton = if (buttonView is COUIButton) buttonView else null
        footerButton?.setOnClickListener {
            listener
        }

        // The layout has to contain footer_text as a TextView; otherwise this cast throws during
        // binding.
        val textView = holder.findViewById(IdRes.footer_text) as TextView
        // Gives the text view a pressed ripple so that it reacts visibly to taps.
        COUITextViewCompatUtil.setPressRippleDrawable(textView)
        textView.setOnClickListener {
            listener
        }
    }
}
