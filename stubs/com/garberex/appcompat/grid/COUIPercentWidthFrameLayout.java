package com.garberex.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the vendor UI library's frame whose width is a percentage of the screen's layout
 * grid: a platform FrameLayout that fills the width it is given. The parent-child flag (shown in a
 * split next to its parent screen) is kept; the grid it would pick is not modelled.
 */
public class COUIPercentWidthFrameLayout extends FrameLayout {
    private boolean parentChildHierarchy;

    public COUIPercentWidthFrameLayout(Context context) {
        super(context);
    }

    public COUIPercentWidthFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPercentWidthFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsParentChildHierarchy(boolean parentChildHierarchy) {
        this.parentChildHierarchy = parentChildHierarchy;
        requestLayout();
    }

    public boolean isParentChildHierarchy() {
        return parentChildHierarchy;
    }
}
