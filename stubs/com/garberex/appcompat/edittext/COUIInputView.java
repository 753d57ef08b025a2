package com.garberex.appcompat.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Stand-in for the vendor UI library's input row: a horizontal LinearLayout holding a
 * {@link COUIEditText} (given in the layout) and, when the layout has one, an ImageButton that
 * clears the text.
 */
public class COUIInputView extends LinearLayout {
    private COUIEditText editText;

    public COUIInputView(Context context) {
        super(context);
    }

    public COUIInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof COUIEditText && editText == null) {
                editText = (COUIEditText) child;
            } else if (child instanceof ImageButton) {
                child.setOnClickListener(v -> {
                    if (editText != null) {
                        editText.setText("");
                    }
                });
            }
        }
    }

    public COUIEditText getEditText() {
        return editText;
    }
}
