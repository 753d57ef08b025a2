package com.garberex.appcompat.clickablespan;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;

/**
 * Stand-in for the vendor UI library's link span: a ClickableSpan drawn in the theme's accent
 * colour, without underline, that calls its listener when tapped.
 */
public class COUIClickableSpan extends ClickableSpan {
    private final int linkColor;
    private SpannableStrClickListener listener;

    public COUIClickableSpan(Context context) {
        TypedValue value = new TypedValue();
        boolean found = context != null
                && context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        linkColor = found ? value.data : 0xFF2F74D3;
    }

    public void setStatusBarClickListener(SpannableStrClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(false);
    }

    /** Called when the link is tapped. */
    public interface SpannableStrClickListener {
        void onClick();
    }
}
