/*
 * A preference row that owns one scrolling edit text, created in the constructor and kept for its
 * whole life. The initial text and hint come from custom attributes. Input is limited to 320
 * characters and 5 visible lines. Whether android:defaultValue is set picks the padding pair and
 * text color. Each onBindViewHolder moves that same edit text into the bound row's content layout,
 * replacing what was there, and reapplies margin, hint and enabled state. getContent reads from
 * the edit text, so it returns what the user typed, not only what setContent stored.
 */
package com.oplus.sos.lowbattery;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.edittext.COUIEditText;
import com.garberex.appcompat.edittext.COUIScrolledEditText;
import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.sos.utils.SOSCommonUtil;

import inputstyle.InputAttr;
import inputstyle.InputStyleable;

import basestyle.AttrRes;
import basestyle.BaseDimen;

import preferencestyle.PreferenceDimen;
import preferencestyle.PreferenceId;
import preferencestyle.PreferenceStyleable;

import satellite.DimenRes;
import satellite.IdRes;

public class LowbatteryInputPreference extends COUIPreference {

    /**
     * Kept for the resource lookups in the constructor.
     */
    private Context mContext;
    /**
     * The initial text from attributes, replaced by setContent. getContent prefers the live edit
     * text over this field.
     */
    private CharSequence content;
    private CharSequence hint;
    /**
     * True when android:defaultValue is present. Only its presence matters, not its text.
     */
    private boolean hasDefaultContent;
    private int paddingTopWithText;
    private int paddingBottomWithText;
    private int paddingTop;
    private int paddingBottom;
    private int rightMargin;
    /**
     * Created once and reused on every bind, so typed text survives when the list rebinds or
     * recycles rows.
     */
    private COUIEditText editText;

    public LowbatteryInputPreference(Context context) {
        this(context, null);
    }

    public LowbatteryInputPreference(Context context, AttributeSet attrs) {
        this(context, attrs, InputAttr.input_preference_style);
    }

    public LowbatteryInputPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LowbatteryInputPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // 此句用来获取自定义属性的内容
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                InputStyleable.input_preference, defStyleAttr, 0);
        // Either value is null when the attribute is not set.
        content = typedArray.getText(InputStyleable.input_preference_content);
        hint = typedArray.getText(PreferenceStyleable.input_hint);
        typedArray.recycle();

        TypedArray typedArray2 = context.obtainStyledAttributes(attrs,
                androidx.preference.R.styleable.Preference, defStyleAttr, 0);
        hasDefaultContent = typedArray2.getText(androidx.preference.R.styleable.Preference_android_defaultValue) != null;
        typedArray2.recycle();

        paddingTopWithText = context.getResources().getDimensionPixelSize(PreferenceDimen.padding_top_with_text);
        paddingBottomWithText = context.getResources().getDimensionPixelSize(PreferenceDimen.padding_bottom_with_text);
        paddingTop = context.getResources().getDimensionPixelSize(BaseDimen.input_padding_top);
        paddingBottom = context.getResources().getDimensionPixelOffset(BaseDimen.input_padding_bottom);
        rightMargin = context.getResources().getDimensionPixelOffset(PreferenceDimen.input_right_margin);

        // Built with the same attributes, so XML attributes also apply to the edit text.
        editText = new COUIScrolledEditText(context, attrs);
        // The android.R.id.input id lets onBindViewHolder tell whether this edit text is already
        // in place.
        editText.setId(android.R.id.input);
        editText.setMaxLines(5);
        // 增加最大输入限制
        editText.setFilters(new InputFilter[]
                {new InputFilter.LengthFilter(320)});
        editText.setText(content);
        editText.setFastDeletable(true);
        editText.setVerticalScrollBarEnabled(false);
        editText.setLineSpacing(0, 1.1f);
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
        // second time.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(DimenRes.input_text_size));
        editText.setTextColor(SOSCommonUtil.getThemeColor(mContext));
        // When a default value exists, the theme color set above is overwritten by the attribute
        // color and the with-text padding is used.
        if (hasDefaultContent) {
            editText.setTextColor(COUIContextUtil.getAttrColor(mContext,
                    AttrRes.input_text_color));
            editText.setPaddingRelative(0, paddingTopWithText, 0, paddingBottomWithText);
        } else {
            editText.setPaddingRelative(0, paddingTop, 0, paddingBottom);
        }
    }

    public CharSequence getContent() {
        if (editText != null) {
            return editText.getText();
        }
        return content;
    }

    public COUIEditText getEditText() {
        return editText;
    }

    public CharSequence getHint() {
        return hint;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View root = holder.findViewById(IdRes.input_preference_layout);

        // The root's layout params are replaced on every bind. This keeps it full width with the
        // right margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 用于设置输入控件右侧边距
        layoutParams.setMargins(0, 0, rightMargin, 0);
        root.setLayoutParams(layoutParams);

        ViewGroup contentView = (ViewGroup) root.findViewById(PreferenceId.content_layout);
        // Without a content layout the edit text is not attached to this row.
        if (contentView != null) {
            EditText child = contentView.findViewById(android.R.id.input);
            // If the row already holds this edit text, nothing moves. Otherwise it is detached
            // from its old parent first, because addView throws when a view still has a parent.
            if (!editText.equals(child)) {
                ViewParent parent = editText.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(editText);
                }
                contentView.removeAllViews();
                contentView.addView(editText,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        CharSequence hint = getHint();
        // An empty or missing hint leaves the edit text's current hint untouched.
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
        // Enabled state is copied from the preference on every bind, so disabling the row also
        // blocks typing.
        editText.setEnabled(isEnabled());
    }

    public void setContent(CharSequence content) {
        // The text is written straight into the edit text and mirrored into content, so no rebind
        // is needed to show it.
        if (editText != null) {
            editText.setText(content);
            this.content = content;
        } else if (!TextUtils.equals(this.content, content)) {
            notifyChanged();
        }
    }
}
