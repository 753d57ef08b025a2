package com.garberex.appcompat.poplist;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor UI library's popup menu: a platform ListPopupWindow that lists the
 * titles of its items next to an anchor view.
 */
public class COUIPopupListWindow extends ListPopupWindow {
    private final Context context;

    public COUIPopupListWindow(Context context) {
        super(context);
        this.context = context;
    }

    public void setItemList(List<PopupListItem> items) {
        List<String> titles = new ArrayList<>();
        for (PopupListItem item : items) {
            titles.add(item.getTitle());
        }
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
    }

    /** A modal popup closes when the user touches outside it. */
    public void setDismissTouchOutside(boolean dismiss) {
        setModal(dismiss);
    }

    public void show(View anchor) {
        setAnchorView(anchor);
        show();
    }
}
