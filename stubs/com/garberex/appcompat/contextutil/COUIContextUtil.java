package com.garberex.appcompat.contextutil;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Stand-in for the vendor UI library's context helper: colours from the theme and resources.
 */
public final class COUIContextUtil {
    private COUIContextUtil() {
    }

    /** The colour that the context's theme gives attr, or 0 when the theme has none. */
    public static int getAttrColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }

    public static int getColor(Context context, int colorRes) {
        return context.getColor(colorRes);
    }

    /** The colour that the context's theme gives attr, or defaultColor when the theme has none. */
    public static int getAttrColor(Context context, int attr, int defaultColor) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, defaultColor);
        } finally {
            array.recycle();
        }
    }
}
