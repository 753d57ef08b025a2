package com.garberex.appcompat.dialog;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.garberex.appcompat.button.COUIButton;
import com.google.android.material.theme.MaterialComponentsViewInflater;

/**
 * Stand-in for the vendor UI library's view inflater, which makes its own widgets where a layout
 * names a platform one: a dialog theme that names it gets the vendor's buttons (COUIButton).
 */
public class COUIViewInflater extends MaterialComponentsViewInflater {
    @Override
    protected AppCompatButton createButton(Context context, AttributeSet attrs) {
        return new COUIButton(context, attrs);
    }
}
