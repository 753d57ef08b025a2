package com.garberex.appcompat.panel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Stand-in for the vendor UI library's bottom sheet dialog: a Material BottomSheetDialog. A touch
 * outside the sheet goes to the listener set with setOutSideViewTouchListener when there is one;
 * doFeedbackAnimation nudges the sheet to tell the user it stays open.
 */
public class COUIBottomSheetDialog extends BottomSheetDialog {
    private View.OnTouchListener outSideViewTouchListener;
    private Integer panelBackgroundTintColor;

    public COUIBottomSheetDialog(Context context) {
        super(context);
    }

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onStart() {
        super.onStart();
        View outside = findViewById(com.google.android.material.R.id.touch_outside);
        if (outside != null && outSideViewTouchListener != null) {
            outside.setOnTouchListener(outSideViewTouchListener);
        }
        applyPanelBackgroundTint();
    }

    public void setOutSideViewTouchListener(View.OnTouchListener listener) {
        this.outSideViewTouchListener = listener;
        View outside = findViewById(com.google.android.material.R.id.touch_outside);
        if (outside != null) {
            outside.setOnTouchListener(listener);
        }
    }

    public void setPanelBackgroundTintColor(int color) {
        this.panelBackgroundTintColor = color;
        applyPanelBackgroundTint();
    }

    private void applyPanelBackgroundTint() {
        View sheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null && panelBackgroundTintColor != null) {
            sheet.setBackgroundTintList(ColorStateList.valueOf(panelBackgroundTintColor));
        }
    }

    /** Moves the sheet up a little and back, the panel's answer to a touch it does not obey. */
    public void doFeedbackAnimation() {
        View sheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet == null) {
            return;
        }
        float lift = -0.04f * sheet.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(sheet, View.TRANSLATION_Y, 0f, lift, 0f);
        animator.setDuration(300);
        animator.start();
    }
}
