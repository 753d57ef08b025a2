package com.garberex.appcompat.indicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the vendor UI library's page indicator: a row of dots, the current page's dot
 * filled; it follows the pager through the page callbacks and reports taps on a dot.
 */
public class COUIPageIndicator extends LinearLayout {
    private static final int DOT_SIZE_DP = 6;
    private static final int DOT_MARGIN_DP = 4;
    private static final int COLOR_SELECTED = 0xFF2F74D3;
    private static final int COLOR_NORMAL = 0x4D000000;

    private int dotsCount;
    private int currentPosition;
    private OnIndicatorDotClickListener dotClickListener;

    public COUIPageIndicator(Context context) {
        this(context, null);
    }

    public COUIPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setDotsCount(int count) {
        dotsCount = Math.max(count, 0);
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(DOT_SIZE_DP * density);
        int margin = Math.round(DOT_MARGIN_DP * density);
        for (int i = 0; i < dotsCount; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            dot.setLayoutParams(params);
            final int position = i;
            dot.setOnClickListener(v -> {
                if (dotClickListener != null) {
                    dotClickListener.onClick(position);
                }
            });
            addView(dot);
        }
        if (currentPosition >= dotsCount) {
            currentPosition = 0;
        }
        refreshDots();
    }

    public void setOnDotClickListener(OnIndicatorDotClickListener listener) {
        dotClickListener = listener;
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        currentPosition = position;
        refreshDots();
    }

    private void refreshDots() {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == currentPosition ? COLOR_SELECTED : COLOR_NORMAL);
            getChildAt(i).setBackground(shape);
        }
    }

    /** Called with the position of the dot tapped. */
    public interface OnIndicatorDotClickListener {
        void onClick(int position);
    }
}
