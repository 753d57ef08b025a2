/*
 * A CheckBoxPreference that hands every constructor's arguments unchanged to its superclass.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

/**
 * Stand-in for the vendor UI library's check box preference: an AndroidX CheckBoxPreference.
 */
public class COUICheckBoxPreference extends CheckBoxPreference {
    public COUICheckBoxPreference(Context context) {
        super(context);
    }

    public COUICheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUICheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
