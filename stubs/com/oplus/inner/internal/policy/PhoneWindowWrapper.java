package com.oplus.inner.internal.policy;

import android.content.Context;

import com.android.internal.policy.PhoneWindow;

/**
 * Stands in for the vendor framework's wrapper of the platform window (the compat library's route
 * on Android Q): it makes the platform's PhoneWindow for the context.
 */
public class PhoneWindowWrapper {
    private final PhoneWindow window;

    public PhoneWindowWrapper(Context context) {
        window = new PhoneWindow(context);
    }
}
