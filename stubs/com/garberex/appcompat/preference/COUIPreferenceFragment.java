package com.garberex.appcompat.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Stand-in for the vendor UI library's preference screen fragment: an AndroidX
 * PreferenceFragmentCompat. Like the vendor's, its onCreateView may answer null.
 */
public abstract class COUIPreferenceFragment extends PreferenceFragmentCompat {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
