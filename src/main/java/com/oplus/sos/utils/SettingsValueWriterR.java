package com.oplus.sos.utils;

import android.content.ContentResolver;

public final class SettingsValueWriterR {
    /**
     * Delegates to AddonSupportApiManager.putSystemInt and returns its result unchanged.
     */
    public static boolean writeSetting(ContentResolver cr, String name, int value) {
        return AddonSupportApiManager.putSystemInt(cr, name, value);
    }
}
