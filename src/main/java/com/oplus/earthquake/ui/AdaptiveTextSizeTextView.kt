/*
 * Shrinks the view's font, when auto-sizing is enabled, until its text fits within maxLines at the
 * current width. The size range comes from XML attributes or from setAutoSizeRange, always held in
 * pixels. onTextChanged resets the size to the maximum and flags the change. The next onMeasure
 * then calls autoFitText, which steps the size down one pixel at a time and tests each size with
 * fitsInLines on a StaticLayout that copies the view's own text settings. applyTextSize sets the
 * result only if it differs, and in that case the view is measured again.
 */
package com.oplus.earthquake.ui

import android.content.Context
import android.graphics.text.LineBreakConfig
import android.os.Build
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.min
import res.R

class AdaptiveTextSizeTextView : AppCompatTextView {
    /**
     * While false, onMeasure and onTextChanged do no more than the superclass, and
     * setAutoSizeRange ignores its arguments.
     */
    private var autoSizeEnabled = false // 默认关闭
    /**
     * Set by onTextChanged and cleared at the end of the next auto-size pass in onMeasure, so a
     * new text is fitted even when the width has not changed.
     */
    private var textChanged = false // 标记文本是否改变
    /**
     * Sizes are in pixels; -1 means unset, which is the case with the one-argument constructor or
     * when the XML attribute is absent.
     */
    private var maxTextSize = -1f
    private var minTextSize = -1f
    /**
     * Width seen by the last auto-size pass; a different measured width forces a new fit.
     */
    private var lastMeasuredWidth = -1
    private var lastText: CharSequence? = null
    /**
     * Reused across fitsInLines calls instead of allocating a paint for every tested size.
     */
    private var measurePaint: TextPaint? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdaptiveTextSizeTextView)
        // getDimension converts the attribute to pixels using the display metrics.
        maxTextSize = typedArray.getDimension(R.styleable.AdaptiveTextSizeTextView_maxTextSize, -1f)
        minTextSize = typedArray.getDimension(R.styleable.AdaptiveTextSizeTextView_minTextSize, -1f)
        typedArray.recycle()
    }

    /**
     * Returns true only if the text size was actually changed, and returns false without fitting
     * before the view has a measured width. Example: with max 20px and min 12px, where 17px fits,
     * the sizes 20, 19 and 18 fail and 17 is applied. If nothing fits, 12 fails, drops to 11, is
     * clamped back to 12 and applied anyway.
     */
    private fun autoFitText(text: String?): Boolean {
        var currentSize = maxTextSize
        var result = false
        if (measuredWidth > 0) {
            // Compound padding includes drawable areas on each side, so this is the width the text
            // itself lays out in.
            val availableWidth =
                (measuredWidth - getCompoundPaddingStart() - getCompoundPaddingEnd()).toFloat()

            // 从最大字号开始逐步缩小，低于最小字号时取最小字号
            while (!fitsInLines(text, currentSize, availableWidth)) {
                currentSize -= 1f
                // Clamping and breaking here means the minimum is used even when it still does not
                // fit.
                if (currentSize < minTextSize) {
                    currentSize = minTextSize
                    break
                }
            }

            // 只有文本大小改变时才需要调用 setTextSize，避免无效 layout
            result = applyTextSize(currentSize)
        }
        return result
    }

    /**
     * 判定 text 在给定宽度和字号下，是否能在 maxLines 内完整显示。
     */
    private fun fitsInLines(text: String?, textSizePx: Float, availableWidthPx: Float): Boolean {
        // Null text counts as fitting, so the size stays at the maximum.
        if (text == null) return true
        val maxLines: Int = getMaxLines()
        // reset clears anything left from the previous test before the view's paint is copied in.
        if (measurePaint == null) {
            measurePaint = TextPaint()
        } else {
            measurePaint!!.reset()
        }
        // 取当前字体相关属性并修改字号
        measurePaint!!.set(getPaint())
        measurePaint!!.setTextSize(textSizePx)
        val width = Math.round(availableWidthPx)
        // The builder mirrors the TextView's spacing, padding, breaking, hyphenation,
        // justification and direction so the line count matches what the view would produce.
        val builder = StaticLayout.Builder
            .obtain(text, 0, text.length, measurePaint!!, width)
            .setLineSpacing(
                getLineSpacingExtra(),
                getLineSpacingMultiplier()
            )
            .setIncludePad(getIncludeFontPadding())
            .setBreakStrategy(getBreakStrategy())
            .setHyphenationFrequency(getHyphenationFrequency())
            .setJustificationMode(getJustificationMode())
            .setMaxLines(maxLines)
            .setTextDirection(getTextDirectionHeuristic())
        // These LineBreakConfig, bounds-for-width and minimum-font-metrics options and their
        // TextView getters are only called on API 35 and above.
        if (Build.VERSION.SDK_INT >= 35) {
            builder.setLineBreakConfig(
                LineBreakConfig.Builder()
                    .setLineBreakStyle(getLineBreakStyle())
                    .setLineBreakWordStyle(getLineBreakWordStyle())
                    .build()
            )
                .setUseBoundsForWidth(getUseBoundsForWidth())
                .setMinimumFontMetrics(getMinimumFontMetrics())
        }
        val staticLayout = builder.build()
        // maxLines 为 -1 表示无限制，直接判通过
        return if ((maxLines == -1)) true else staticLayout.lineCount <= maxLines
    }

    /**
     * 只有字号真正变化时才设置字号并重新布局。
     */
    private fun applyTextSize(sizePx: Float): Boolean {
        // Exact comparison with the current pixel size; an equal size skips both setTextSize and
        // the relayout.
        if (sizePx == textSize) return false
        // Pixel unit because every size held here is already in pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
        requestLayout()
        return true
    }

    /**
     * 开启或关闭自适应
     */
    fun setAutoSizeEnabled(enable: Boolean) {
        // Does not refit by itself; it takes effect on the next text change or measure pass.
        autoSizeEnabled = enable
    }

    /**
     * 设置文本大小范围 注意：只有在 [setAutoSizeEnabled] 设置为 true 后才有效
     */
    fun setAutoSizeRange(unit: Int, maxTextSize: Float, minTextSize: Float) {
        // Example: unit SP with 16 becomes 16 times the scaled density in pixels. The new range is
        // fitted at once against the current width.
        if (autoSizeEnabled) {
            this.maxTextSize = TypedValue.applyDimension(
                unit, maxTextSize, getContext().getResources().displayMetrics
            )
            this.minTextSize = TypedValue.applyDimension(
                unit, minTextSize, getContext().getResources().displayMetrics
            )
            autoFitText((getText().toString()))
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!autoSizeEnabled) return
        // Refits only when the text changed or the width moved since the last pass.
        if (textChanged || lastMeasuredWidth != getMeasuredWidth()) {
            if (autoFitText((getText().toString()))) {
                var widthMeasureSpec = widthMeasureSpec
                // For a wrap_content width that received an EXACTLY spec, narrows the width to the
                // one-line text width at the new size plus paddings, capped at the offered size.
                // Example: 180px of text plus 20px of padding against 300px offered gives exactly
                // 200px.
                if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT
                    && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ) widthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(
                        min(
                            (getPaint().measureText(
                                getText().toString()
                            ) + this.getCompoundPaddingStart() + this.getCompoundPaddingEnd()).toInt(),
                            MeasureSpec.getSize(widthMeasureSpec)
                        ),
                        MeasureSpec.EXACTLY
                    )

                // A second measure so the measured size reflects the new text size.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
            // Recorded after the second measure so the next pass compares against the final width.
            lastMeasuredWidth = getMeasuredWidth()
            textChanged = false
        }
    }

    /**
     * Each new text starts from the maximum size. If the size is already the maximum,
     * applyTextSize does nothing, so requestLayout is called here to make sure onMeasure runs the
     * fit.
     */
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (!autoSizeEnabled) return
        if (lastText != text) {
            lastText = text
            textChanged = true
            if (!applyTextSize(maxTextSize)) {
                requestLayout()
            }
        }
    }
}
