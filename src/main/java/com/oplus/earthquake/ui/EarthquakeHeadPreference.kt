/*
 * Provides a preference with a fixed head layout whose head_layout view forwards clicks to a
 * listener set through setClickListener and shrinks while pressed. Both are wired on every bind.
 * Because the click lambda reads clickListener when the click happens, the listener may be set
 * before or after binding.
 */
package com.oplus.earthquake.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.preference.COUIPreference
import res.R

class EarthquakeHeadPreference : COUIPreference {
    constructor(context: Context?) : this(context, null)

    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) : super(context, attrs, defStyleAttr, defStyleRes) {
        layoutResource = R.layout.earthquake_head_preference
    }

    /**
     * 附加 头部按压控件
     *
     * @receiver 按压后需要发生缩放动画的view
     * @param targetScale 需要缩放的尺度，该值为缩放后view与缩放前view的比值，如缩放前view为100，缩放后view宽度为80，则该值设为1.0f*80/100=0.8
     * @param duration 动画的变化时长，单位毫秒
     */
    fun View.attachPressScale(targetScale: Float = 0.9f, duration: Long = 150) {
        setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> animate()
                    .scaleX(targetScale)
                    .scaleY(targetScale)
                    .setDuration(duration)
                    .start()

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(duration)
                        .start()
            }
            onTouchEvent(event)
        }
    }

    private var clickListener: View.OnClickListener? = null

    /**
     * 添加了一层点击事件监听
     *
     */
    fun setClickListener(listener: View.OnClickListener?) {
        this.clickListener = listener
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // When no head_layout is found, binding leaves the view unwired.
        val theLayout = holder?.findViewById(R.id.head_layout)
        // The lambda looks up clickListener at click time, so a null listener makes the click a
        // no-op.
        theLayout?.setOnClickListener { v: View? ->
            clickListener?.onClick(v)
        }
        if (theLayout != null) {
            theLayout.attachPressScale()
        }
    }
}
