package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the vendor UI library's app bar with a divider (it ships in Material's package):
 * an AppBarLayout that lifts, showing its divider shadow, once the bound list scrolls.
 */
public class COUIDividerAppBarLayout extends AppBarLayout {
    public COUIDividerAppBarLayout(Context context) {
        super(context);
    }

    public COUIDividerAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindRecyclerView(RecyclerView recyclerView) {
        setLiftOnScroll(true);
        setLiftOnScrollTargetViewId(recyclerView.getId());
    }
}
