package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

/**
 * Stand-in for the vendor UI library's switch preference: an AndroidX SwitchPreferenceCompat,
 * which shows a switch and stores its state.
 */
public class COUISwitchPreference extends SwitchPreferenceCompat {
    public COUISwitchPreference(Context context) {
        super(context);
    }

    public COUISwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUISwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private CharSequence assignment;

    /** The value text of the row beside its title; the switch stays at the end of the row. */
    public void setAssignment(CharSequence assignment) {
        this.assignment = assignment;
        notifyChanged();
    }

    public CharSequence getAssignment() {
        return assignment;
    }
}
