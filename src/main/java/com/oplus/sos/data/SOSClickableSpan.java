/*
 * Clickable span that draws its text in the theme's link color, read from the context once when
 * the span is created.
 */
package com.oplus.sos.data;

import android.content.Context;
import android.text.TextPaint;

import com.garberex.appcompat.clickablespan.COUIClickableSpan;

import themeres.ThemeColorRes;

public class SOSClickableSpan extends COUIClickableSpan {
    public int color;

    public SOSClickableSpan(Context context) {
        super(context);
        this.color = context.getColor(ThemeColorRes.link_color);
    }

    @Override // com.garberex.appcompat.clickablespan.COUIClickableSpan, android.text.style.ClickableSpan
    public void updateDrawState(TextPaint ds) {
        // Calling super first and setting the color last means this color replaces whatever the
        // parent span set on the paint.
        super.updateDrawState(ds);
        ds.setColor(this.color);
    }
}
