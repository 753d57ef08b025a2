package com.garberex.appcompat.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Stand-in for the vendor UI library's floating button: a frame holding one Material floating
 * action button; a tap on it is the main action, handed to the change listener.
 */
public class COUIFloatingButton extends FrameLayout {
    private final FloatingActionButton mainButton;
    private OnChangeListener listener;

    public interface OnChangeListener {
        boolean onMainActionSelected();

        void onToggleChanged(boolean expanded);
    }

    public COUIFloatingButton(Context context) {
        this(context, null);
    }

    public COUIFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainButton = new FloatingActionButton(context);
        addView(mainButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mainButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMainActionSelected();
            }
        });
    }

    public FloatingActionButton getMainFloatingButton() {
        return mainButton;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }
}
