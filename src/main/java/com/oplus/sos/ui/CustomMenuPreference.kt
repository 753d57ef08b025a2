/*
 * Extends the menu preference so that setting a value finds its position in entryValues and shows
 * the entry at that position as the assignment text.
 */
package com.oplus.sos.ui

import android.content.Context
import android.util.AttributeSet
import com.garberex.appcompat.preference.COUIMenuPreference

/**
 * setValue 时同步将对应的 entry 设为 assignment
 */
class CustomMenuPreference : COUIMenuPreference {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRest: Int)
            : super(context, attrs, defStyleAttr, defStyleRest)

    override fun setValue(value: String?) {
        super.setValue(value)
        if(value == null) return
        if (entryValues != null && entries != null) {
            var index = entryValues.indexOf(value)
            // An unknown value (index -1) or an entries array shorter than entryValues leaves
            // assignment unchanged; for example, value "b" with entryValues [a, b, c] gives index
            // 1, so entries[1] is shown.
            if (index >= 0 && index <= (entries.size - 1)) {
                assignment = entries[index]
            }
        }
    }
}
