package com.garberex.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for the vendor UI library's list view whose width is a percentage of the screen's
 * layout grid: a platform ListView that fills the width it is given.
 */
public class COUIPercentWidthListView extends ListView {
    public COUIPercentWidthListView(Context context) {
        super(context);
    }

    public COUIPercentWidthListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPercentWidthListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
