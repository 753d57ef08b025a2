/*
 * Shows a multi-line message input that, on each bind, is filled with the session's location URL
 * and reports every finished edit to a ChangeListener. A clear button runs the session handler's
 * execute action and is shown only when the handler's canProceed returns true. The text watcher is
 * stored so that a rebind replaces it instead of stacking a second one. A touch listener stops
 * parent containers from taking over touches while the input scrolls.
 */
package com.oplus.sos.mms.panel.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.edittext.COUICardMultiInputView
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil
import com.oplus.sos.utils.LogUtil
import satellite.IdRes
import satellite.LayoutRes

class ShareMessagePreference : BaseShareMessagePreference {
    interface ChangeListener {
        fun onContentChanged()
    }

    private var inputView: COUICardMultiInputView? = null
    private var clearButton: TextView? = null
    private var changeListener: ChangeListener? = null
    /**
     * Kept between binds so the previous watcher can be detached before a new one is added;
     * otherwise each rebind would add another onContentChanged call per edit.
     */
    private var textWatcher: TextWatcher? = null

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
        layoutResource = LayoutRes.share_message_preference
    }

    fun getChangeListener(): ChangeListener? {
        return changeListener
    }

    fun setChangeListener(listener: ChangeListener?) {
        changeListener = listener
    }

    fun getMessageText(): String {
        // Returns an empty string before the view is bound, which the fragment treats as no
        // message.
        return inputView?.editText?.text?.toString() ?: ""
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Both casts throw if the bound layout lacks these ids or holds other view types.
        inputView = holder.findViewById(IdRes.message_input) as COUICardMultiInputView
        clearButton = holder.findViewById(IdRes.clear_button) as TextView
        COUITextViewCompatUtil.setPressRippleDrawable(clearButton)
        clearButton?.visibility = View.VISIBLE
        clearButton?.setOnClickListener {
            getSession()?.getOptionHandler()?.execute()
        }

        val handler = getSession()?.getOptionHandler()
        val locationUrl = handler?.getLocationUrl()
        // On the first bind no watcher is attached yet, so this prefill does not notify the
        // listener; on later binds the previous watcher is still attached here.
        if (locationUrl != null) {
            inputView?.editText?.setText(locationUrl)
            // Puts the cursor after the URL, for example at index 30 for a 30-character URL.
            inputView?.editText?.setSelection(locationUrl.length)
        }
        // Overrides the VISIBLE set above; without a session or handler the button is GONE.
        if (getSession()?.getOptionHandler()?.canProceed() == true) {
            clearButton?.visibility = View.VISIBLE
        } else {
            clearButton?.visibility = View.GONE
        }

        textWatcher?.let { inputView?.editText?.removeTextChangedListener(it) }
        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int) {
                LogUtil.logDebugTagged(
                    "ShareMessagePreference",
                    "enter messageContentView->beforeTextChanged"
                )
            }

            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {
                LogUtil.logDebugTagged(
                    "ShareMessagePreference",
                    "enter messageContentView->onTextChanged"
                )
            }

            override fun afterTextChanged(s: Editable?) {
                // Only this callback notifies the listener, once per completed change.
                getChangeListener()?.onContentChanged()
            }
        }
        inputView?.editText?.addTextChangedListener(textWatcher)

        // Keep the parent from intercepting touches while the input is being scrolled
        inputView?.editText?.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                view.parent.requestDisallowInterceptTouchEvent(true)
            } else if (1 == event.action || 3 == event.action) {
                view.parent.requestDisallowInterceptTouchEvent(false)
            }
            // Returning false lets the edit text still handle the event itself for scrolling and
            // cursor placement.
            false
        }
    }

    companion object
}
