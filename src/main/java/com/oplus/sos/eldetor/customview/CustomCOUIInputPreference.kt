/*
 * Input preference that reads an optional accessibility description from XML and applies it to the
 * edit text. When that attribute is present, it also gives the clear button a fixed description
 * from resources.
 */
package com.oplus.sos.eldetor.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import com.garberex.appcompat.preference.COUIInputPreference
import satellite.AttrIds
import res.IdRes
import satellite.StringRes

class CustomCOUIInputPreference : COUIInputPreference {
    /**
     * Passes -1 as defStyleAttr to the three-argument constructor.
     */
    constructor(
        context: Context,
        attrs: AttributeSet
    ) : this(context, attrs, -1)

    private fun setAccessibilityDescription(str: String) {
        editText.contentDescription = str
        (inputView.findViewById<View>(IdRes.inputClearButton) as ImageButton?)?.apply {
            contentDescription =
                this@CustomCOUIInputPreference.context.getResources().getString(StringRes.inputClearDescription)
        }
    }

    constructor(
        context: Context, attrs: AttributeSet, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        val obtainStyledAttributes =
            context.obtainStyledAttributes(attrs, AttrIds.CustomCOUIInputPreference)
        // Runs only when the attribute is set; otherwise neither the edit text nor the clear
        // button gets a description.
        obtainStyledAttributes.getString(AttrIds.CustomCOUIInputPreference_accessibilityDescription)?.let { setAccessibilityDescription(it) }
        // Returns the TypedArray after it is read; it must not be used after recycle.
        obtainStyledAttributes.recycle()
    }
}
