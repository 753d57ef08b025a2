/*
 * Builds a phone window for a context, choosing by SDK check which of two fields to fill.
 * phoneWindow is set on R or later and on legacy versions, windowWrapper on Q and on O or P, and
 * any other version throws.
 */
package com.oplus.compat.internal.policy;

import android.content.Context;

import com.android.internal.policy.PhoneWindow;
import com.oplus.inner.internal.policy.PhoneWindowWrapper;

import version.SdkVersion;
import version.SdkVersionException;

/**
 * A wrapper for {@link PhoneWindow} to support multiple SDK versions.
 */
public class PhoneWindowNative {
    private PhoneWindow phoneWindow;
    /**
     * Typed as Object because it holds either a PhoneWindowWrapper on Q or whatever
     * createWindowWrapper returns on O or P.
     */
    private Object windowWrapper;

    /**
     * Each branch assigns at most one field, so the other field stays null.
     */
    public PhoneWindowNative(Context context) throws SdkVersionException {
        if (SdkVersion.isAtLeastR()) {
            phoneWindow = new PhoneWindow(context);
        } else if (SdkVersion.isQ()) {
            windowWrapper = new PhoneWindowWrapper(context);
        } else if (SdkVersion.isOOrP()) {
            windowWrapper = createWindowWrapper(context);
        } else if (SdkVersion.isLegacyVersion()) {
            phoneWindow = new PhoneWindow(context);
        } else {
            // Thrown when none of the version checks match.
            throw new SdkVersionException();
        }
    }

    // No wrapper object is created on this path.
    private static Object createWindowWrapper(Context context) {
        return null;
    }
}
