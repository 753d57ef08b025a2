package com.garberex.appcompat.edittext;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the vendor UI library's scrolling edit text: a COUIEditText that scrolls its own
 * lines vertically.
 */
public class COUIScrolledEditText extends COUIEditText {
    public COUIScrolledEditText(Context context) {
        super(context);
        setVerticalScrollBarEnabled(true);
    }

    public COUIScrolledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(true);
    }
}
