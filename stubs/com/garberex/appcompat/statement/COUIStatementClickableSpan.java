package com.garberex.appcompat.statement;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Stand-in for the vendor UI library's link span in statement texts: a ClickableSpan drawn in the
 * theme's accent colour without underline. Subclasses give the click its action.
 */
public class COUIStatementClickableSpan extends ClickableSpan {
    private final int linkColor;

    public COUIStatementClickableSpan(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        try {
            linkColor = array.getColor(0, 0xFF2AA2FF);
        } finally {
            array.recycle();
        }
    }

    @Override
    public void onClick(View widget) {
        // Clears the selection the click leaves on the text.
        widget.cancelPendingInputEvents();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(false);
    }
}
