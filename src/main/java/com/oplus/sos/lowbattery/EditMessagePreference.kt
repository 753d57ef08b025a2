/*
 * Preference row showing message text and an edit icon whose clicks go to editClickListener.
 * content may be set before or after binding. The setter pushes text to a bound TextView when
 * there is one, and onBindViewHolder reapplies the text, the listener and the enabled look on
 * every bind.
 */
package com.oplus.sos.lowbattery

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.preference.COUIPreference
import satellite.IdRes

class EditMessagePreference : COUIPreference {

    private var contentTextView: TextView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet?) : super(context, attr)

    constructor(context: Context, attr: AttributeSet?, defStyle: Int)
            : super(context, attr, defStyle)

    constructor(context: Context, attr: AttributeSet?, defStyle: Int, defStyleRes: Int)
            : super(context, attr, defStyle, defStyleRes)

    var editClickListener: View.OnClickListener? = null
    /**
     * Assigned only in onBindViewHolder, so updateEditIconState must not run before the first
     * bind.
     */
    private lateinit var editIcon: ImageView

    var content: String = ""
        set(value) {
            contentTextView?.text = value
            field = value
        }

    private fun updateEditIconState(enabled: Boolean) {
        editIcon.isEnabled = enabled
        // When disabled, the icon ignores clicks and is dimmed to 30% opacity.
        editIcon.alpha = if (enabled) 1.0f else 0.3f
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        editIcon = holder.findViewById(IdRes.edit_icon) as ImageView
        // The listener is read at bind time, so changing editClickListener later takes effect only
        // on the next bind.
        editIcon.setOnClickListener(editClickListener)
        updateEditIconState(isEnabled)

        contentTextView = holder.findViewById(IdRes.message_content) as TextView
        contentTextView?.text = content
    }
}
