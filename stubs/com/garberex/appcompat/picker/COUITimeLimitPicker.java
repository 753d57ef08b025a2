package com.garberex.appcompat.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * Stand-in for the vendor UI library's time picker: a platform TimePicker inside a frame, whose listener is told the picker, hour and minute each time the time changes.
 */
public class COUITimeLimitPicker extends FrameLayout {

    /** Told of each change of the picked time. */
    public interface OnTimeChangedListener {
        void onTimeChanged(COUITimeLimitPicker picker, int hour, int minute);
    }

    private final TimePicker timePicker;

    public COUITimeLimitPicker(Context context) {
        this(context, null);
    }

    public COUITimeLimitPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        timePicker = new TimePicker(context);
        addView(timePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIs24HourView(Boolean is24HourView) {
        timePicker.setIs24HourView(is24HourView);
    }

    /** The vendor picker can show the time as text above the wheels; this one has no such text. */
    public void setTextVisibility(boolean visible) {
    }

    public void setCurrentHour(Integer hour) {
        timePicker.setHour(hour);
    }

    public void setCurrentMinute(Integer minute) {
        timePicker.setMinute(minute);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        timePicker.setOnTimeChangedListener(listener == null ? null
                : (view, hour, minute) -> listener.onTimeChanged(this, hour, minute));
    }
}
