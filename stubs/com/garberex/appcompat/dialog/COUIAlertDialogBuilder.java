package com.garberex.appcompat.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

/**
 * Stand-in for the vendor UI library's dialog builder: an AppCompat AlertDialog.Builder that also
 * places the dialog's window (gravity, animation) when it shows.
 */
public class COUIAlertDialogBuilder extends AlertDialog.Builder {
    private int windowGravity = -1;
    private int windowAnimStyle = 0;

    public COUIAlertDialogBuilder(Context context) {
        super(context);
    }

    public COUIAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    public COUIAlertDialogBuilder(Context context, int themeResId, int isPreloadFont) {
        super(context, themeResId);
    }

    public COUIAlertDialogBuilder setWindowGravity(int gravity) {
        this.windowGravity = gravity;
        return this;
    }

    public COUIAlertDialogBuilder setWindowAnimStyle(int style) {
        this.windowAnimStyle = style;
        return this;
    }

    /** The vendor dialog lays title and message out as one block; AppCompat's already does. */
    public COUIAlertDialogBuilder setHasMessageMerge(boolean merge) {
        return this;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        Window window = dialog.getWindow();
        if (window != null) {
            if (windowGravity != -1) {
                window.setGravity(windowGravity);
            }
            if (windowAnimStyle != 0) {
                window.setWindowAnimations(windowAnimStyle);
            }
        }
        return dialog;
    }

    /**
     * The vendor builder can place the dialog next to an anchor view (a popup on large screens);
     * this stand-in shows it as an ordinary dialog, built as by {@link #create()}.
     */
    public AlertDialog create(View anchor, int x, int y) {
        return create();
    }

    /** The vendor builder re-lays its custom content out once the dialog shows; AppCompat's needs nothing. */
    public void updateViewAfterShown() {
    }
}
