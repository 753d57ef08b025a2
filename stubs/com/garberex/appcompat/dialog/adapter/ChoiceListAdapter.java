package com.garberex.appcompat.dialog.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * Stand-in for the vendor UI library's adapter of a choice list in a dialog. Each row is inflated
 * from the given layout, whose views carry the platform ids: android:id/text1 (title),
 * android:id/text2 (summary) and android:id/checkbox (a Checkable showing the row's state; else the
 * title itself when it is Checkable, as a CheckedTextView is). In
 * multi-choice mode a tap toggles the row and is reported to the multi-choice listener; in
 * single-choice mode taps go to the list (the dialog's item listener).
 */
public class ChoiceListAdapter extends BaseAdapter {

    public interface OnMultiChoiceItemClickListener {
        void onClick(int which, boolean checked);
    }

    private final Context context;
    private final int layoutRes;
    private final CharSequence[] items;
    private final CharSequence[] summaries;
    private final boolean[] checkBoxStates;
    private final boolean multiChoice;
    private OnMultiChoiceItemClickListener multiChoiceListener;

    public ChoiceListAdapter(Context context, int layoutRes, CharSequence[] items, CharSequence[] summaries,
            boolean[] checkBoxStates, boolean multiChoice) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.items = items != null ? items : new CharSequence[0];
        this.summaries = summaries;
        this.checkBoxStates = checkBoxStates != null ? checkBoxStates : new boolean[this.items.length];
        this.multiChoice = multiChoice;
    }

    public void setMultiChoiceItemClickListener(OnMultiChoiceItemClickListener listener) {
        this.multiChoiceListener = listener;
    }

    public boolean[] getCheckBoxStates() {
        return checkBoxStates;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public CharSequence getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutRes, parent, false);
        TextView title = view.findViewById(android.R.id.text1);
        if (title != null) {
            title.setText(items[position]);
        }
        TextView summary = view.findViewById(android.R.id.text2);
        if (summary != null) {
            CharSequence text = summaries != null && position < summaries.length ? summaries[position] : null;
            summary.setText(text);
            summary.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        View check = view.findViewById(android.R.id.checkbox);
        if (check == null) {
            check = title;
        }
        if (check instanceof Checkable && position < checkBoxStates.length) {
            ((Checkable) check).setChecked(checkBoxStates[position]);
        }
        if (multiChoice) {
            view.setOnClickListener(v -> {
                if (position < checkBoxStates.length) {
                    checkBoxStates[position] = !checkBoxStates[position];
                    notifyDataSetChanged();
                    if (multiChoiceListener != null) {
                        multiChoiceListener.onClick(position, checkBoxStates[position]);
                    }
                }
            });
        }
        return view;
    }
}
