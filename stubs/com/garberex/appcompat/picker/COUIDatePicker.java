package com.garberex.appcompat.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

/**
 * Stand-in for the vendor UI library's date picker: the platform DatePicker (year, month from 0,
 * day, and the latest date it allows).
 */
public class COUIDatePicker extends DatePicker {
    public COUIDatePicker(Context context) {
        super(context);
    }

    public COUIDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
