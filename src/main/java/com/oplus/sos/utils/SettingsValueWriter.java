package com.oplus.sos.utils;

import android.content.ContentResolver;

public final class SettingsValueWriter {
    /**
     * Delegates to AddonSupportApiManager.putGlobalInt and returns its result unchanged.
     */
    public static boolean writeSetting(ContentResolver cr, String name, int value) {
        return AddonSupportApiManager.putGlobalInt(cr, name, value);
    }
}
