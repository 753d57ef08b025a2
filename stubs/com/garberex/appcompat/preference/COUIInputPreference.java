package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;

import androidx.preference.PreferenceViewHolder;

/**
 * Stand-in for the vendor UI library's input preference: a row with its title and a text field
 * whose text is the row's content. The field exists from the start (so a screen can set it up
 * before the list shows) and is placed in the row when the row is bound.
 */
public class COUIInputPreference extends COUIPreference {
    private final EditText editText;

    public COUIInputPreference(Context context) {
        this(context, null);
    }

    public COUIInputPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
    }

    public COUIInputPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        editText = new EditText(context);
    }

    public COUIInputPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        editText = new EditText(context);
    }

    public EditText getEditText() {
        return editText;
    }

    /** The vendor's input view holds the field and its buttons; here the field is the whole of it. */
    public View getInputView() {
        return editText;
    }

    public CharSequence getContent() {
        return editText.getText();
    }

    public void setContent(CharSequence content) {
        editText.setText(content);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View frame = holder.findViewById(android.R.id.widget_frame);
        if (!(frame instanceof ViewGroup)) {
            return;
        }
        ViewGroup row = (ViewGroup) frame;
        // A recycled row may still hold the field of the preference it showed before.
        for (int i = row.getChildCount() - 1; i >= 0; i--) {
            if (row.getChildAt(i) instanceof EditText && row.getChildAt(i) != editText) {
                row.removeViewAt(i);
            }
        }
        ViewParent parent = editText.getParent();
        if (parent != frame) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(editText);
            }
            editText.setMinEms(8);
            row.addView(editText);
        }
        frame.setVisibility(View.VISIBLE);
    }
}
