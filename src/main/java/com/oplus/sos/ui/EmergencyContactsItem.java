/*
 * Row view for one emergency contact. After inflation it looks up its delete icon and its name and
 * number text views by id and hands them to the adapter. Enabling or disabling the row applies the
 * same state to all three children.
 */
package com.oplus.sos.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import satellite.IdRes;

public class EmergencyContactsItem extends RelativeLayout {
    private Context context;
    private TextView contactNameView;
    private TextView contactNumberView;
    private ImageView deleteView;

    public EmergencyContactsItem(Context context2) {
        super(context2);
        this.context = context2;
    }

    public EmergencyContactsItem(Context context2, AttributeSet attributeSet) {
        super(context2, attributeSet);
        this.context = context2;
    }

    public TextView getContactNameView() {
        return this.contactNameView;
    }

    public TextView getContactNumberView() {
        return this.contactNumberView;
    }

    public ImageView getDeleteView() {
        return this.deleteView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The getters return null until inflation finishes, and setEnabled needs these lookups to
        // have run.
        this.deleteView = (ImageView) findViewById(IdRes.contactDelete);
        this.contactNameView = (TextView) findViewById(IdRes.contactName);
        this.contactNumberView = (TextView) findViewById(IdRes.contactNumber);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.deleteView.setEnabled(enabled);
        this.contactNameView.setEnabled(enabled);
        this.contactNumberView.setEnabled(enabled);
    }
}
