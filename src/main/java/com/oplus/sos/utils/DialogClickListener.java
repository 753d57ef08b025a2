/*
 * Forwards a dialog button press to the activity as the fixed event code given at construction,
 * calling onIntEvent only when the activity is a BaseActivity.
 */
package com.oplus.sos.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.oplus.sos.ui.BaseActivity;

public class DialogClickListener implements DialogInterface.OnClickListener {

    private int which = 0;

    private Activity activity = null;

    public DialogClickListener(Activity activity, int i) {
        this.which = i;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Activity activity2 = this.activity;
        // The pressed button is ignored.
        if (activity2 instanceof BaseActivity) {
            ((BaseActivity) activity2).onIntEvent(which);
        }
    }
}
