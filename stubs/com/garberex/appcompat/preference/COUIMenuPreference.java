package com.garberex.appcompat.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;

import com.garberex.appcompat.poplist.PopupListItem;

import java.util.List;

/**
 * Stand-in for the vendor UI library's menu preference: a row whose value is picked from a list of
 * entries, shown here as a single-choice dialog (the vendor shows a popup list at the row). Like
 * ListPreference it keeps entries, entry values and the value, a "%s" summary shows the chosen
 * entry, and a pick goes to the change listener as the entry's value before it is kept.
 */
public class COUIMenuPreference extends COUIPreference {
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private String value;
    private List<PopupListItem> popupList;

    public COUIMenuPreference(Context context) {
        super(context);
    }

    public COUIMenuPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIMenuPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUIMenuPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public CharSequence[] getEntries() {
        return entries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }

    public CharSequence[] getEntryValues() {
        return entryValues;
    }

    /** The rows of the menu, in the order of the entries; one of them may be checked. */
    public void setPopupList(List<PopupListItem> items) {
        this.popupList = items;
    }

    public void setValue(String value) {
        this.value = value;
        notifyChanged();
    }

    public String getValue() {
        return value;
    }

    private int indexOfValue() {
        if (value == null || entryValues == null) {
            return -1;
        }
        for (int i = 0; i < entryValues.length; i++) {
            if (TextUtils.equals(entryValues[i], value)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public CharSequence getSummary() {
        CharSequence summary = super.getSummary();
        int index = indexOfValue();
        if (summary == null || entries == null || index < 0 || index >= entries.length) {
            return summary;
        }
        return String.format(summary.toString(), entries[index]);
    }

    @Override
    protected void onClick() {
        super.onClick();
        if (entries == null || entryValues == null) {
            return;
        }
        CharSequence[] titles = entries;
        int checked = indexOfValue();
        boolean valueKnown = checked >= 0;
        if (popupList != null && popupList.size() == entries.length) {
            titles = new CharSequence[popupList.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = popupList.get(i).getTitle();
                if (!valueKnown && popupList.get(i).isChecked()) {
                    checked = i;
                }
            }
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setSingleChoiceItems(titles, checked, (dialog, which) -> {
                    dialog.dismiss();
                    String picked = entryValues[which].toString();
                    if (callChangeListener(picked)) {
                        setValue(picked);
                    }
                })
                .show();
    }
}
