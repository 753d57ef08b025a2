/*
 * List view that measures to the full height of its items instead of scrolling within a bounded
 * height.
 */
package com.oplus.sos.eldetor.customview

import android.content.Context
import android.util.AttributeSet
import com.garberex.appcompat.list.COUIListView

class NoScrollLsitView : COUIListView {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val newHeightMeasureSpec =
            MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }
}
