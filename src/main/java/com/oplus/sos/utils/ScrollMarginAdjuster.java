/*
 * Fades and widens a header inside an app bar as a scroll view moves. The constructor reads
 * dimension resources, takes the app bar's measured height at that moment, derives fixed
 * thresholds and registers a scroll listener. On each scroll, updateHeader finds where the first
 * visible child sits below the root view's top. It maps that position to the header's alpha and to
 * equal left and right margins.
 */
package com.oplus.sos.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.garberex.appcompat.grid.COUIPercentWidthListView;
import com.google.android.material.appbar.AppBarLayout;

import dimens.DimenRes;
import ids.IdRes;

public class ScrollMarginAdjuster {

    private int sideMargin;

    private int collapsedHeight;

    private int fadeRange;

    private int headerHeight;

    private int expandedLimit;

    private int fadeStart;

    private int fadeEnd;

    private float alphaRatio;

    private View headerView;

    private ViewGroup.LayoutParams headerParams;

    public int headerWidth;

    private View scrollTarget;

    private final int[] location = new int[2];

    public ScrollMarginAdjuster(Context context, AppBarLayout appBarLayout, View scrollView) {
        init(context, appBarLayout, scrollView);
    }

    private void init(Context context, AppBarLayout appBarLayout, View scrollView) {
        Resources resources = context.getResources();
        sideMargin = resources.getDimensionPixelOffset(DimenRes.side_margin);
        collapsedHeight = resources.getDimensionPixelOffset(DimenRes.collapsed_height);
        fadeRange = resources.getDimensionPixelOffset(DimenRes.fade_range);
        // headerHeight is 0 on a new instance, so this block runs from the constructor.
        if (headerHeight <= 0) {
            headerHeight = appBarLayout.getMeasuredHeight();
            scrollTarget = scrollView;
            headerView = appBarLayout.findViewById(IdRes.header_view);
            headerWidth = headerView.getWidth();
            headerParams = headerView.getLayoutParams();
            // With header 300 px, collapsed 100, fade end offset 40 and fade range 40, the
            // thresholds are expandedLimit 200, fadeEnd 260 and fadeStart 220.
            expandedLimit = headerHeight - collapsedHeight;
            fadeEnd = headerHeight - resources.getDimensionPixelOffset(DimenRes.fade_end_offset);
            fadeStart = fadeEnd - fadeRange;
        }
        // Only these two view types get a listener; for any other view the header is never
        // updated.
        if (scrollView instanceof ScrollView || (scrollView instanceof COUIPercentWidthListView)) {
            scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY));
        }
    }

    private void onScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        updateHeader();
    }

    private void updateHeader() {
        int scrollLocation;
        int visibleScrollY;
        int currentScrollY = 0;
        float marginRatio;
        View firstVisibleChild = null;
        int rootTop;
        if (scrollTarget instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) scrollTarget;
            if (viewGroup.getChildCount() > 0) {
                int i = 0;
                while (true) {
                    if (i >= viewGroup.getChildCount()) {
                        firstVisibleChild = null;
                        break;
                    } else if (viewGroup.getChildAt(i).getVisibility() == 0) {
                        firstVisibleChild = viewGroup.getChildAt(i);
                        break;
                    } else {
                        i++;
                    }
                }
            }
        }
        if (firstVisibleChild == null) {
            firstVisibleChild = scrollTarget;
        }
        firstVisibleChild.getLocationOnScreen(location);
        scrollLocation = location[1];
        int[] rootLocation = new int[2];
        scrollTarget.getRootView().getLocationOnScreen(rootLocation);
        rootTop = rootLocation[1];
        // Subtracting the root's screen top makes the position window-relative: a child at 350 on
        // screen with the root at 100 gives 250.
        if (rootTop != 0) {
            scrollLocation -= rootTop;
        }
        // Positions under expandedLimit give full opacity and positions past headerHeight give 0;
        // in between, position 250 with header 300 and collapsed 100 gives visibleScrollY 50 and
        // alpha 0.5.
        if (scrollLocation < expandedLimit) {
            visibleScrollY = this.collapsedHeight;
        } else {
            visibleScrollY = scrollLocation > headerHeight ? 0 : headerHeight - scrollLocation;
        }
        if (!(this.alphaRatio > 1.0f)) {
            alphaRatio = ((float) Math.abs(visibleScrollY)) / collapsedHeight;
            headerView.setAlpha(alphaRatio);
        }
        // Margins are 0 for positions before fadeStart and the full sideMargin after fadeEnd; with
        // the thresholds above, position 240 gives 20 of 40, ratio 0.5, so each side gets half of
        // sideMargin.
        if (scrollLocation < fadeStart) {
            currentScrollY = fadeRange;
        } else if (scrollLocation <= fadeEnd) {
            currentScrollY = fadeEnd - scrollLocation;
        }
        marginRatio = ((float) Math.abs(currentScrollY)) / fadeRange;
        if (headerParams instanceof ViewGroup.MarginLayoutParams) {
            int margin = (int) (sideMargin * (1 - marginRatio));
            ((ViewGroup.MarginLayoutParams) headerParams).leftMargin = margin;
            ((ViewGroup.MarginLayoutParams) headerParams).rightMargin = margin;
        }
        // Setting the params again requests a new layout, so the changed margins take effect.
        headerView.setLayoutParams(headerParams);
    }
}
