package com.oplus.sos.lowbattery.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.garberex.appcompat.list.COUIListView

class ContactListView : COUIListView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Returning false skips the list's own tap and scroll handling. Child views still receive
     * events through normal dispatch.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Touch events are never consumed, so the list itself does not scroll.
        return false
    }
}
