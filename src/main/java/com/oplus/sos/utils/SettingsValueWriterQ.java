package com.oplus.sos.utils;

import android.content.ContentResolver;

public final class SettingsValueWriterQ {
    /**
     * Delegates to SystemBarHelper.putSecureInt and returns its result unchanged.
     */
    public static boolean writeSetting(ContentResolver cr, String name, int value) {
        return SystemBarHelper.putSecureInt(cr, name, value);
    }
}
