package com.garberex.appcompat.textviewcompatutil;

import android.content.res.TypedArray;
import android.widget.TextView;

/**
 * Stand-in for the vendor UI library's text view helper: gives a clickable text view the theme's
 * pressed ripple (selectableItemBackground).
 */
public final class COUITextViewCompatUtil {
    private COUITextViewCompatUtil() {
    }

    public static void setPressRippleDrawable(TextView textView) {
        if (textView == null) {
            return;
        }
        TypedArray a = textView.getContext().obtainStyledAttributes(
                new int[]{android.R.attr.selectableItemBackground});
        textView.setBackground(a.getDrawable(0));
        a.recycle();
    }
}
