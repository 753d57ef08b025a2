package com.oplus.sos.utils;

import android.content.ContentResolver;

public final class SettingsValueWriterQ {
    /**
     * Delegates to AddonSupportApiManager.putSecureInt and returns its result unchanged.
     */
    public static boolean writeSetting(ContentResolver cr, String name, int value) {
        return AddonSupportApiManager.putSecureInt(cr, name, value);
    }
}
