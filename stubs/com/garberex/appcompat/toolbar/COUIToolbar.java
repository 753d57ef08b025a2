package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.widget.TextView;
import android.view.View;
import android.text.TextUtils;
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

    /** The text view that shows the title, once a title is set. */
    public TextView getTitleView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && TextUtils.equals(((TextView) child).getText(), getTitle())) {
                return (TextView) child;
            }
        }
        return null;
    }
}
