package com.garberex.appcompat.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Stand-in for the vendor UI library's bottom sheet behaviour: a Material BottomSheetBehavior that
 * asks its panel drag listener, when the user starts dragging the sheet, whether the sheet stays
 * where it is (true keeps it open). The sheets of the bottom sheet dialogs use it (the app's
 * string bottom_sheet_behavior names it).
 */
public class COUIBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    private COUIPanelFragment.PanelDragListener panelDragListener;

    public COUIBottomSheetBehavior() {
        super();
        listenForDrags();
    }

    public COUIBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        listenForDrags();
    }

    public void setPanelDragListener(COUIPanelFragment.PanelDragListener listener) {
        this.panelDragListener = listener;
    }

    private void listenForDrags() {
        addBottomSheetCallback(new BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == STATE_DRAGGING && panelDragListener != null
                        && panelDragListener.onDragWhileEditing()) {
                    setState(STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }
}
