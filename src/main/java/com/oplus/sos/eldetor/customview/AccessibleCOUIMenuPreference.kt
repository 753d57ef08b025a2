/*
 * Menu preference that gives its title view an accessibility description taken from a map keyed by
 * the displayed title text, applied each time the row is bound.
 */
package com.oplus.sos.eldetor.customview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.preference.COUIMenuPreference
import res.IdRes

class AccessibleCOUIMenuPreference : COUIMenuPreference {

    /**
     * Null until set; when null or missing an entry, the bound title's description is cleared to
     * null.
     */
    private var contentDescriptions: Map<String, String>? = null

    fun setContentDescriptions(map: Map<String, String>) {
        contentDescriptions = map
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder?.itemView?.let {
            val title = it.findViewById<TextView>(IdRes.title)
            // Looks up the text shown at bind time, so a map set later applies only on the next
            // bind.
            title.contentDescription = contentDescriptions?.get(title.text)
        }
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

}
