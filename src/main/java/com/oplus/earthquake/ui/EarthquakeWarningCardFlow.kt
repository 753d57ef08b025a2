/*
 * A ConstraintLayout Flow helper that evens out the heights and widths of its referenced cards
 * before each layout. updatePreLayout splits the referenced ids into halves, with the first half
 * taking the extra id when the count is odd, and measures each card's natural height. On screens
 * at least 600dp wide every card gets the overall maximum height; otherwise each half gets its own
 * maximum. It then gives every card a width based on four or two columns, and finally lets the
 * base Flow lay them out.
 */
package com.oplus.earthquake.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import com.oplus.sos.utils.DisplayUtils
import com.oplus.sos.utils.LogUtil
import res.R

class EarthquakeWarningCardFlow(
    context: Context?,
    attrs: AttributeSet?
) : Flow(context, attrs) {
    private var isWideScreen = true
    /**
     * Pixel gap between columns, read from the itemSpacing attribute, defaulting to 0.
     */
    private var itemSpacing = 0

    init {
        context?.run {
            val flowStyleAttr = obtainStyledAttributes(attrs, R.styleable.EarthquakeWarningCardFlow)
            itemSpacing = flowStyleAttr.getDimensionPixelSize(R.styleable.EarthquakeWarningCardFlow_itemSpacing, 0)
            flowStyleAttr.recycle()
        }
    }

    // 设置子组件最小高度
    private fun setChildrenMinHeight(
        referencedIds: IntArray,
        maxHeight: Int,
        container: ConstraintLayout
    ) {
        // A zero maximum means no card has a measured height yet, so nothing is changed.
        if (maxHeight == 0) {
            LogUtil.logDebug("maxHeight can not be 0.")
            return
        }
        referencedIds.forEach {
            container.getViewById(it).let { view ->
                if (maxHeight != (if (view is ConstraintLayout) view.layoutParams.height else view.measuredHeight)) {
                    if (view is ConstraintLayout) {
                        // Reassigning the params requests a new layout for the card.
                        val layoutParams = ConstraintLayout.LayoutParams(view.layoutParams)
                        layoutParams.height = maxHeight
                        view.layoutParams = layoutParams
                    } else {
                        view.minimumHeight = maxHeight
                    }
                } else LogUtil.logDebug("do need set maxHeight")
            }
        }
    }

    // ConstraintLayout cards are measured at their content height, not at a previously fixed height.
    private fun naturalHeight(view: View): Int {
        // Skipped before the card has a width, in which case the current measured height is
        // returned as is.
        if (view is ConstraintLayout && view.measuredWidth > 0) {
            view.measure(
                View.MeasureSpec.makeMeasureSpec(view.measuredWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
        }
        return view.measuredHeight
    }

    // 重新分配子视图宽度
    private fun distributeChildWidths(
        referencedIds: IntArray,
        container: ConstraintLayout
    ) {
        val columns = if (isWideScreen) 4 else 2
        // Example: a 1000px container, 16px spacing, 4 columns and helper margins of 8 and 8 give
        // (1000 - 48 - 16) / 4 = 234px per card.
        val totalWidth = container.measuredWidth - (columns - 1) * itemSpacing
        val itemWidth = (totalWidth -
                ((layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                    leftMargin
                } ?: 0)
                - ((layoutParams as? ViewGroup.MarginLayoutParams)?.run {
            rightMargin
        } ?: 0)) / columns


        referencedIds.forEach {
            container.getViewById(it).let { view ->
                if (view is ConstraintLayout && view.measuredWidth != itemWidth) {
                    val layoutParams = ConstraintLayout.LayoutParams(view.layoutParams)
                    layoutParams.width = itemWidth
                    view.layoutParams = layoutParams
                } else if (view.minimumWidth != itemWidth) {
                    view.minimumWidth = itemWidth
                }
            }
        }
    }

    override fun updatePreLayout(container: ConstraintLayout) {
        // Re-evaluated on every pass, so a change in screen width switches between four and two
        // columns.
        isWideScreen = DisplayUtils.getScreenWidthDp() >= 600
        val referencedIds = referencedIds
        val visibleReferencedIds1 =
            referencedIds.copyOfRange(0, (referencedIds.size + 1) / 2)
        val maxHeight1 = visibleReferencedIds1.fold(0) { max, id -> maxOf(naturalHeight(container.getViewById(id)), max) }
        val visibleReferencedIds2 =
            referencedIds.copyOfRange((referencedIds.size + 1) / 2, referencedIds.size)
        val maxHeight2 = visibleReferencedIds2.fold(0) { max, id -> maxOf(naturalHeight(container.getViewById(id)), max) }

        val maxHeight = maxOf(maxHeight1, maxHeight2)

        if (isWideScreen){
            setChildrenMinHeight(referencedIds, maxHeight, container)
        } else {
            setChildrenMinHeight(visibleReferencedIds1, maxHeight1, container)
            setChildrenMinHeight(visibleReferencedIds2, maxHeight2, container)
        }

        distributeChildWidths(referencedIds, container)
        LogUtil.logDebugTagged("EarthquakeConstraintHelper", "maxHeight = $maxHeight")
        // The base Flow runs last so it positions the cards using the updated sizes.
        super.updatePreLayout(container)
    }
}
