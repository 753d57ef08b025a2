package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * Stand-in for the vendor UI library's toolbar: an AppCompat Toolbar.
 */
public class COUIToolbar extends Toolbar {
    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean titleCenterStyle;

    /** The vendor toolbar can centre its title; this one records the choice. */
    public void setIsTitleCenterStyle(boolean center) {
        this.titleCenterStyle = center;
    }

    public boolean isTitleCenterStyle() {
        return titleCenterStyle;
    }
}
