package com.garberex.appcompat.edittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for the vendor UI library's text field: an AppCompat EditText.
 */
public class COUIEditText extends AppCompatEditText {
    public COUIEditText(Context context) {
        super(context);
    }

    public COUIEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The vendor field can show a button that clears its text at once; this stand-in has no such
     * button, and the text is cleared as in any EditText.
     */
    public void setFastDeletable(boolean fastDeletable) {
    }
}
