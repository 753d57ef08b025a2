package com.garberex.appcompat.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Stand-in for the vendor UI library's number wheel: a platform NumberPicker that shows each value
 * followed by its unit and reads the unit out with the value for TalkBack.
 */
public class COUINumberPicker extends NumberPicker {
    private String unitText = "";
    private String talkbackSuffix = "";

    public COUINumberPicker(Context context) {
        super(context);
    }

    public COUINumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUINumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The platform wheel always draws its own background. */
    public void setHasBackground(boolean hasBackground) {
    }

    public void setUnitText(String unit) {
        unitText = unit == null ? "" : unit;
        setFormatter(value -> unitText.isEmpty() ? String.valueOf(value) : value + " " + unitText);
    }

    public void addTalkbackSuffix(String suffix) {
        talkbackSuffix = suffix == null ? "" : suffix;
        setOnValueChangedListener((picker, oldVal, newVal) -> updateDescription(newVal));
        updateDescription(getValue());
    }

    private void updateDescription(int value) {
        setContentDescription(value + " " + talkbackSuffix);
    }
}
