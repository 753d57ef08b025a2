/*
 * A pill-shaped slide-to-confirm control. A track is drawn beneath a centred hint text and a
 * looping arrow animation, and a thumb is drawn above them at the current drag offset. onMeasure
 * derives the track and thumb geometry, and onTouchEvent moves slideOffset between 0 and
 * slideRange. On release it decides whether to confirm, snap back or animate back, and
 * dispatchDraw paints from the resulting offset. The state goes from IDLE to DRAGGING on a touch
 * inside the thumb, and through BACK_ANIMATING back to IDLE. SlideCallback is told of start,
 * confirm and reset, and SOSHelperApp.isLayoutRtl mirrors the drawing, the hit test and the drag
 * direction.
 */
package com.oplus.sos.ui.customview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView

import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.oplus.anim.EffectiveAnimationView
import com.oplus.sos.SOSHelperApp

import satellite.AttrIds
import satellite.ColorRes
import satellite.StringRes

import kotlin.math.pow

class SlideActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    /**
     * 轨道宽度
     */
    private var trackWidth = 0

    /**
     * 轨道高度
     */
    private var trackHeight = 0

    /**
     * 轨道半径
     */
    private var trackRadius = 0

    /**
     * 滑块可用宽度
     */
    private var thumbTravel = 0

    /**
     * 滑块尺寸
     */
    private var thumbSize = 0

    /**
     * 滑块半径
     */
    private var thumbRadius = 0

    /**
     * 滑块滑动范围
     */
    private var slideRange = 0

    /**
     * 滑块轨道颜色 - 默认值为0
     */
    private val trackColor: Int

    /**
     * 滑块颜色
     */
    private val thumbColor: Int

    /**
     * 滑块内边距
     */
    private val inset: Int

    /**
     * 滑块滑动偏移量
     */
    private var slideOffset = 0f

    /**
     * 滑块滑动阈值
     */
    private val threshold: Int

    /**
     * 是否是触摸状态
     */
    private var isTouching = false

    /**
     * 触摸上一个坐标
     */
    private var lastTouchX = 0f

    /**
     * 滑块是否自动拖回
     */
    private val autoReturn: Boolean

    /**
     * 动画时长
     */
    private val animDuration: Int

    /**
     * 滑动回调
     */
    private var slideCallback: SlideCallback? = null

    /**
     * 滑块状态
     */
    var state: SlideState = SlideState.IDLE
        private set
    private var thumbDrawable: Drawable? = null
    /**
     * Fixed at 1, so onTouchEvent always toggles parent interception around a drag.
     */
    private val mode = 1

    /**
     * 文字View
     */
    private val textView: AppCompatTextView

    /**
     * 滑动箭头
     */
    private val arrowAnimation: EffectiveAnimationView
    private val paint: Paint
    private val path: Path
    private val arcBounds: RectF

    init {
        textView = AppCompatTextView(context)
        var typedArray = context.obtainStyledAttributes(attrs, AttrIds.slideActionView)
        trackColor = typedArray.getColor(AttrIds.trackColor, 0)
        thumbColor = typedArray.getColor(AttrIds.thumbColor, context.getColor(ColorRes.defaultThumbColor))
        // Fixed at 0, so the thumb fills the full track height and the inset translations have no
        // effect.
        inset = 0
        // The default is 5dp in pixels; a release within this distance of the end still counts as
        // a confirm.
        threshold = typedArray.getDimensionPixelSize(AttrIds.slideThreshold, dpToPx(5.0f))
        autoReturn = typedArray.getBoolean(AttrIds.autoReturn, false)
        animDuration = typedArray.getInt(AttrIds.animDuration, 500)
        thumbDrawable = typedArray.getDrawable(AttrIds.thumbDrawable)
        // Picks one of four arrow assets according to night mode and layout direction.
        val rawRes =
            if (COUIDarkModeUtil.isNightMode(context)) {
                if (SOSHelperApp.isLayoutRtl) "slide_arrow_rtl_night.json" else "slide_arrow_night.json"
            } else {
                if (SOSHelperApp.isLayoutRtl) "slide_arrow_rtl.json" else "slide_arrow.json"
            }
        arrowAnimation = EffectiveAnimationView(context)
        arrowAnimation.repeatCount = -1
        arrowAnimation.setAnimation(rawRes)
        arrowAnimation.playAnimation()
        if (SOSHelperApp.isLayoutRtl) {
            arrowAnimation.setPadding(0, 0, dpToPx(46.0f), 0)
        } else {
            arrowAnimation.setPadding(dpToPx(58.0f), 0, 0, 0)
        }
        var arrowWidth = typedArray.getDimensionPixelSize(AttrIds.arrowWidth, 0)
        var arrowHeight = typedArray.getDimensionPixelSize(AttrIds.arrowHeight, 0)
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the hint is 14sp. Single line with a marquee
        // and isSelected true makes long hints scroll instead of wrapping.
        textView.setTextSize(2, 14.0f)
        textView.setSingleLine()
        textView.ellipsize = TextUtils.TruncateAt.MARQUEE
        // The arrow's ALIGN_START rule below refers to this id, so the two values must stay equal.
        textView.id = 1
        textView.marqueeRepeatLimit = -1
        textView.isSelected = true
        // The padding is mirrored so that the larger inset always sits on the start side, where
        // the thumb rests.
        if (SOSHelperApp.isLayoutRtl) {
            textView.setPadding(dpToPx(10.0f), 0, dpToPx(80.0f), 0)
        } else {
            textView.setPadding(dpToPx(80.0f), 0, 0, 0)
        }
        textView.setHorizontalFadingEdgeEnabled(true)
        var layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(CENTER_IN_PARENT)
        addView(textView, layoutParams)
        layoutParams = LayoutParams(arrowWidth, arrowHeight)
        layoutParams.addRule(CENTER_VERTICAL, -1)
        // 箭头与文字View（id为1）起始边对齐
        layoutParams.addRule(ALIGN_START, 1)
        addView(arrowAnimation, layoutParams)
        typedArray.recycle()
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        path = Path()
        arcBounds = RectF()
        setWillNotDraw(false)
    }

    /**
     * Converts dp to pixels for the current density and truncates the result; at density 2.75, 5dp
     * becomes 13 px.
     */
    private fun dpToPx(dp: Float): Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.displayMetrics
        ).toInt()

    /**
     * Builds a pill outline in track coordinates. It draws a top edge starting at trackRadius,
     * then the right semicircle as a separate contour through addArc. arcTo, without moving first,
     * then draws a line along the bottom into the left semicircle. The same path is filled and
     * then stroked with trackColor.
     */
    private fun drawTrack(canvas: Canvas) {
        paint.color = this.trackColor
        paint.style = Paint.Style.FILL
        path.reset()
        path.moveTo(trackRadius.toFloat(), 0.0f)

        (trackWidth - trackHeight).let { lineLength ->
            path.rLineTo(lineLength.toFloat(), 0.0f)
            arcBounds.set(
                lineLength.toFloat(),
                0.0f,
                trackWidth.toFloat(),
                trackHeight.toFloat()
            )
            path.addArc(arcBounds, -90.0f, 180.0f)
        }
        arcBounds.set(0.0f, 0.0f, trackHeight.toFloat(), trackHeight.toFloat())
        path.arcTo(arcBounds, 90.0f, 180.0f, false)
        canvas.drawPath(path, paint)
        paint.style = Paint.Style.STROKE
        canvas.drawPath(path, paint)
    }

    /**
     * In LTR the filled path covers a band of thumb height that starts at the resting thumb's
     * centre and runs slideOffset pixels onward. It also covers the square at the resting
     * position, so the part of the track dragged over takes thumbColor. RTL mirrors this from
     * thumbTravel. thumbDrawable is placed at the current offset, either from slideOffset to
     * slideOffset + thumbSize or mirrored from the right end.
     */
    private fun drawThumb(canvas: Canvas) {
        canvas.save()
        canvas.translate(inset.toFloat(), inset.toFloat())
        paint.color = this.thumbColor
        paint.style = Paint.Style.FILL
        path.reset()
        if (SOSHelperApp.isLayoutRtl) {
            path.moveTo(thumbTravel - thumbRadius - slideOffset, 0.0f)
            path.rLineTo(slideOffset, 0.0f)
            path.rLineTo(0.0f, thumbSize.toFloat())
            path.rLineTo(-slideOffset, 0.0f)
            path.addRect(
                (thumbTravel - thumbSize).toFloat(),
                0.0f,
                thumbTravel.toFloat(),
                thumbSize.toFloat(),
                Path.Direction.CW
            )
        } else {
            path.moveTo(thumbRadius.toFloat(), 0.0f)
            path.rLineTo(slideOffset, 0.0f)
            path.rLineTo(0.0f, thumbSize.toFloat())
            path.rLineTo(-slideOffset, 0.0f)
            path.addRect(
                0.0f,
                0.0f,
                thumbSize.toFloat(),
                thumbSize.toFloat(),
                Path.Direction.CW
            )
        }
        path.close()
        canvas.drawPath(path, paint)
        var thumbDrawable = thumbDrawable
        if (SOSHelperApp.isLayoutRtl) {
            thumbDrawable?.setBounds(
                (thumbTravel - slideOffset - thumbSize).toInt(),
                0,
                (thumbTravel - slideOffset).toInt(),
                thumbSize
            )
        } else {
            thumbDrawable?.setBounds(
                slideOffset.toInt(),
                0,
                (slideOffset + thumbSize).toInt(),
                thumbSize
            )
        }
        thumbDrawable?.draw(canvas)
    }

    private val isBackAnimating: Boolean
        get() = state == SlideState.BACK_ANIMATING

    /**
     * Treats the thumb as a circle of thumbRadius centred on its current position, mirrored from
     * the right edge in RTL. Example in LTR: thumbRadius 28, no padding and slideOffset 100 put
     * the centre at (128, 28). A touch at (150, 40) then gives 22² + 12² = 628, which is at most
     * 784, so it hits.
     */
    private fun isTouchInThumb(touchX: Float, touchY: Float): Boolean {
        return (if (SOSHelperApp.isLayoutRtl) {
            (width - paddingEnd - inset - thumbRadius - slideOffset).toFloat()
        } else {
            (paddingStart + inset + thumbRadius + slideOffset).toFloat()
        }).let {
            val top = (paddingTop + inset + thumbRadius).toFloat()
            (touchX - it).toDouble().pow(2.0) + (touchY - top).toDouble().pow(2.0) <= thumbRadius.toDouble().pow(2.0)
        }
    }

    /**
     * Animates slideOffset back to 0 over a time scaled to the remaining distance, redrawing on
     * every frame. It then returns to IDLE and reports onSlideReset. A negative animDuration skips
     * the animation.
     */
    private fun startBackAnimation() {
        if (animDuration < 0) {
            return
        }
        state = SlideState.BACK_ANIMATING
        ValueAnimator.ofFloat(slideOffset, 0.0f).apply {
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animation: ValueAnimator ->
                slideOffset = animation.animatedValue as Float
                postInvalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    state = SlideState.IDLE
                    slideCallback?.onSlideReset()
                }
            })
            // Example: animDuration 500, slideOffset 100 and slideRange 400 give 125 ms. The value
            // is taken from slideOffset before the animator starts changing it.
            duration = (animDuration.toFloat() * slideOffset / slideRange).toLong()
        }.start()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The track is painted below the children and the thumb above them, so the text and
        // arrow show on the track; the padding shift lets the draw helpers use track coordinates.
        canvas.save()
        canvas.translate(paddingStart.toFloat(), paddingTop.toFloat())
        drawTrack(canvas)
        canvas.restore()
        super.dispatchDraw(canvas)
        canvas.save()
        canvas.translate(paddingStart.toFloat(), paddingTop.toFloat())
        drawThumb(canvas)
        canvas.restore()
    }

    /**
     * Puts the thumb back at the start at once, with no animation and no callback. After a
     * confirm, the state is otherwise left as DRAGGING with the thumb at the end.
     */
    fun resetSlide() {
        slideOffset = 0f
        invalidate()
        state = SlideState.IDLE
    }

    /**
     * Geometry is the measured size minus padding, and shr 1 halves with truncation. Example:
     * 360×56 with no padding gives trackRadius 28, thumbTravel 360, thumbSize 56, thumbRadius 28
     * and slideRange 304, which is the farthest the thumb's start edge can move.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        this.trackWidth = this.measuredWidth - this.paddingStart - this.paddingEnd
        this.trackHeight = this.measuredHeight - this.paddingTop - this.paddingBottom
        this.trackRadius = this.trackHeight shr 1
        this.thumbTravel = trackWidth - (inset shl 1)
        this.thumbSize = trackHeight - (inset shl 1)
        this.thumbRadius = thumbSize shr 1
        this.slideRange = thumbTravel - thumbSize
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event is refused while animating back. In IDLE only ACTION_DOWN (0) is considered,
        // so moves and releases that did not start on the thumb are ignored.
        if (isBackAnimating) {
            return false
        } else if (state == SlideState.IDLE && event.action != 0) {
            return false
        } else {
            when (event.action) {
                // ACTION_DOWN: only a touch inside the thumb starts a drag, calls onSlideStart and
                // stops the parent from intercepting. Returning false otherwise lets the event
                // pass on.
                0 -> {
                    this.lastTouchX = event.x
                    this.isTouching = this.isTouchInThumb(this.lastTouchX, event.y)
                    if (isTouching) {
                        slideCallback?.onSlideStart()
                        state = SlideState.DRAGGING
                        if (mode == 1) {
                            parent.requestDisallowInterceptTouchEvent(true)
                        }
                    }
                    return isTouching
                }
                // ACTION_UP (1), ACTION_CANCEL (3) and ACTION_POINTER_UP (6) end the drag. If no
                // callback is set, the decision below is skipped and the thumb stays where it was
                // released.
                1, 3, 6 -> {
                    if (isTouching) {
                        if (mode == 1) {
                            parent.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                    isTouching = false
                    slideCallback?.apply {
                        // Example: with slideRange 304 and threshold 13, any offset from 291 up
                        // confirms and snaps the thumb to the end. A shorter drag goes back,
                        // animated only when autoReturn is set.
                        if (slideOffset >= slideRange - threshold) {
                            slideOffset = slideRange.toFloat()
                            postInvalidate()
                            this.onSlideConfirm()
                        } else if (autoReturn) {
                            startBackAnimation()
                            state = SlideState.BACK_ANIMATING
                        } else {
                            slideOffset = 0.0f
                            invalidate()
                            state = SlideState.IDLE
                            this.onSlideReset()
                        }
                    }
                    return true
                }
                // ACTION_MOVE (2): the delta is negated in RTL so that dragging toward the end is
                // always positive, and the offset is then clamped to [0, slideRange]. Example in
                // LTR: lastTouchX 100, x 130 and slideOffset 290 give 320, which is clamped to
                // 304.
                2 -> {
                    val newTouchX = event.x
                    val length = if (SOSHelperApp.isLayoutRtl) this.lastTouchX - newTouchX else newTouchX - this.lastTouchX
                    this.lastTouchX = newTouchX
                    this.slideOffset = (this.slideOffset + length).coerceAtLeast(0f).coerceAtMost(slideRange.toFloat())
                    this.invalidate()
                    return true
                }
                else -> return false
            }

        }
    }

    enum class SlideState {
        DRAGGING, BACK_ANIMATING, IDLE
    }

    interface SlideCallback {
        /**
         * 滑动开始
         */
        fun onSlideStart()

        /**
         * 滑动确认
         */
        fun onSlideConfirm()

        /**
         * 滑动重置
         */
        fun onSlideReset()
    }

    fun setSlideCallback(slideCallback: SlideCallback) {
        this.slideCallback = slideCallback
    }

    /**
     * Null or empty content shows the default hint; any other content is inserted into the hint
     * format string.
     */
    fun setContent(content: String?) {
        (if (TextUtils.isEmpty(content)) {
            context.getString(StringRes.slideHintDefault)
        } else {
            context.getString(StringRes.slideHintFormat, content)
        }).let {
            textView.text = it
        }
    }

}
