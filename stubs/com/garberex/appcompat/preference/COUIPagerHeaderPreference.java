package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the vendor UI library's header preference of a settings page (a picture pager with
 * a caption): an AndroidX preference whose summary is the caption.
 */
public class COUIPagerHeaderPreference extends COUIPreference {
    public COUIPagerHeaderPreference(Context context) {
        super(context);
    }

    public COUIPagerHeaderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPagerHeaderPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
