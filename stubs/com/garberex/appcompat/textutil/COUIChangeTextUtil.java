package com.garberex.appcompat.textutil;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * Stand-in for the vendor UI library's text size helper: a text view keeps following the user's
 * font scale up to a largest scale, beyond which its size stops growing.
 */
public final class COUIChangeTextUtil {
    /** The largest font scale that text adapted here follows. */
    private static final float MAX_FONT_SCALE = 1.45f;

    private COUIChangeTextUtil() {
    }

    /**
     * A text size in pixels (already scaled by fontScale) capped at the largest scale. The vendor
     * library caps each level of text differently; this stand-in has one cap for every level.
     */
    public static float getSuitableFontSize(float size, float fontScale, int level) {
        if (fontScale <= MAX_FONT_SCALE) {
            return size;
        }
        return size / fontScale * MAX_FONT_SCALE;
    }

    public static void adaptFontSize(TextView textView, int unit) {
        float fontScale = textView.getResources().getConfiguration().fontScale;
        if (fontScale <= MAX_FONT_SCALE) {
            return;
        }
        float density = textView.getResources().getDisplayMetrics().density;
        // The size in scaled pixels as set, capped at the largest scale.
        float baseSize = textView.getTextSize() / (density * fontScale);
        float cappedPx = baseSize * density * MAX_FONT_SCALE;
        float sizeInUnit = cappedPx / TypedValue.applyDimension(unit, 1f, textView.getResources().getDisplayMetrics());
        textView.setTextSize(unit, sizeInUnit);
    }
}
