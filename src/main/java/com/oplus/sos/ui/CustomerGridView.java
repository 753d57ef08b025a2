/*
 * GridView that reports every ACTION_MOVE event as handled without passing it on, so dragging
 * never scrolls the grid while taps and other actions still go through.
 */
package com.oplus.sos.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class CustomerGridView extends GridView {
    public CustomerGridView(Context context) {
        super(context);
    }

    public CustomerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_MOVE ? true : super.dispatchTouchEvent(event);
    }
}
