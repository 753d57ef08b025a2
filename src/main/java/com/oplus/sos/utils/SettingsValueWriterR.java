package com.oplus.sos.utils;

import android.content.ContentResolver;

public final class SettingsValueWriterR {
    /**
     * Delegates to SystemBarHelper.putSystemInt and returns its result unchanged.
     */
    public static boolean writeSetting(ContentResolver cr, String name, int value) {
        return SystemBarHelper.putSystemInt(cr, name, value);
    }
}
