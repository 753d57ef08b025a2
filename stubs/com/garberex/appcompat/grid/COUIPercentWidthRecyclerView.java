package com.garberex.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.COUIRecyclerView;

/**
 * Stand-in for the vendor UI library's recycler view whose width is a percentage of the screen's
 * layout grid: the vendor recycler view, filling the width it is given. Whether it is shown as the
 * child pane of a split screen is kept; it does not change the width here.
 */
public class COUIPercentWidthRecyclerView extends COUIRecyclerView {
    private boolean parentChildHierarchy;

    public COUIPercentWidthRecyclerView(Context context) {
        super(context);
    }

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsParentChildHierarchy(boolean parentChildHierarchy) {
        this.parentChildHierarchy = parentChildHierarchy;
    }
}
