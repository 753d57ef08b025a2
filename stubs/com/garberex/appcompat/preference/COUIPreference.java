/*
 * An AndroidX Preference that, each time its row is bound, applies a set title colour, records the
 * row and the raw screen position of each touch-down, and shows the assignment text in a tagged
 * TextView in the widget frame, created on first need and hidden when empty; a click then reports
 * that row and last touch position to the precise-click listener.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * Stand-in for the vendor UI library's preference: an AndroidX Preference.
 */
public class COUIPreference extends Preference {
    public COUIPreference(Context context) {
        super(context);
    }

    public COUIPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private ColorStateList titleColor;

    /** Colours the title text; applied when the preference's row is bound. */
    public void setTitleColor(ColorStateList color) {
        titleColor = color;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View title = holder.findViewById(android.R.id.title);
        if (titleColor != null && title instanceof TextView) {
            ((TextView) title).setTextColor(titleColor);
        }
        bindPreciseClickAndAssignment(holder);
    }

    /** Told of a tap on the preference's row, with the row and where on the screen the tap was. */
    public interface OnPreciseClickListener {
        void onPreciseClick(View view, int x, int y);
    }

    private OnPreciseClickListener preciseClickListener;
    private View boundItemView;
    private int lastTouchX;
    private int lastTouchY;
    private CharSequence assignment;

    public void setOnPreciseClickListener(OnPreciseClickListener listener) {
        preciseClickListener = listener;
    }

    /** The value shown at the end of the row (the vendor's "assignment" text). */
    public void setAssignment(CharSequence text) {
        assignment = text;
        notifyChanged();
    }

    public CharSequence getAssignment() {
        return assignment;
    }

    @Override
    protected void onClick() {
        super.onClick();
        if (preciseClickListener != null && boundItemView != null) {
            preciseClickListener.onPreciseClick(boundItemView, lastTouchX, lastTouchY);
        }
    }

    private void bindPreciseClickAndAssignment(PreferenceViewHolder holder) {
        boundItemView = holder.itemView;
        holder.itemView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();
            }
            return false;
        });
        View frame = holder.findViewById(android.R.id.widget_frame);
        if (frame instanceof ViewGroup) {
            ViewGroup widgetFrame = (ViewGroup) frame;
            TextView assignmentView = widgetFrame.findViewWithTag(ASSIGNMENT_TAG);
            if (assignmentView == null && !TextUtils.isEmpty(assignment)) {
                assignmentView = new TextView(getContext());
                assignmentView.setTag(ASSIGNMENT_TAG);
                widgetFrame.addView(assignmentView);
            }
            if (assignmentView != null) {
                assignmentView.setText(assignment);
                assignmentView.setVisibility(TextUtils.isEmpty(assignment) ? View.GONE : View.VISIBLE);
                if (!TextUtils.isEmpty(assignment)) {
                    widgetFrame.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private static final String ASSIGNMENT_TAG = "coui_preference_assignment";
}
