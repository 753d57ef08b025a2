/*
 * Screen hosting the consulate-protection preference fragment. BaseActivity's onCreate sets this
 * layout, and once the app bar has laid out, bindScrollView ties the fragment's list to the app
 * bar, pads the list top and shows the license statement.
 */
package com.oplus.sos.ui;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.sos.utils.SOSLicenseBottomPanelUtil;

import satellite.DimenRes;
import resource.IdRes;
import satellite.LayoutRes;

public class ConsulateProtectionActivity extends BaseActivity {

    private ConsulateProtectionFragment fragment;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate has set the content view; bindScrollView runs later, on
        // layout, so the field is set by then.
        this.fragment = (ConsulateProtectionFragment) getSupportFragmentManager().findFragmentById(IdRes.consulateProtectionFragment);
    }


    protected void setContentLayout() {
        setContentView(LayoutRes.activityConsulateProtection);
    }


    protected void bindScrollView() {
        if (this.appBarLayout != null) {
            PreferenceFragmentCompat preferenceFragmentCompat = this.fragment;
            if (preferenceFragmentCompat != null) {
                RecyclerView listView = preferenceFragmentCompat.getListView();
                if (listView != null) {
                    this.appBarLayout.bindRecyclerView(listView);
                    listView.setPadding(
                            0,
                            getResources().getDimensionPixelOffset(DimenRes.listPaddingTop),
                            0,
                            0
                    );
                }
            }
        }
        // Runs even when the app bar, fragment or list is missing.
        SOSLicenseBottomPanelUtil.showLicenseStatement(this);
    }


}
