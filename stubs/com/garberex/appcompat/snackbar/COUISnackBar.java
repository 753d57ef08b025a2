package com.garberex.appcompat.snackbar;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Stand-in for the vendor UI library's snack bar: a Material Snackbar shown for the given number
 * of milliseconds, raised by a Y offset (px) above its usual place, with one action button.
 */
public class COUISnackBar {
    private final Snackbar snackbar;

    private COUISnackBar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static COUISnackBar make(View view, String text, int duration) {
        return new COUISnackBar(Snackbar.make(view, text, duration));
    }

    public static COUISnackBar make(View view, String text, int duration, int yOffset) {
        COUISnackBar bar = make(view, text, duration);
        bar.snackbar.getView().setTranslationY(-yOffset);
        return bar;
    }

    public void setOnAction(String actionText, View.OnClickListener listener) {
        snackbar.setAction(actionText, listener);
    }

    public void show() {
        snackbar.show();
    }

    public void dismiss() {
        snackbar.dismiss();
    }

    public boolean isShown() {
        return snackbar.isShown();
    }

    public View getView() {
        return snackbar.getView();
    }
}
