/*
 * Reads a ROM version by reflectively calling a static build-class method; any failure, such as
 * the class being absent, is logged and returns 0.
 */
package com.oplus.sos.utils;

import android.util.Log;

public class RomVersionUtil {
    static final String TAG = "RomVersionUtil";

    public static int getRomVersionCode() {
        int value = 0;
        try {
            Class<?> mClass = Class.forName("com.color.os.ColorBuild");
            value = (Integer) mClass.getDeclaredMethod("getColorOSVERSION", new Class[0])
                    .invoke(mClass, new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "getRomVersionCode failed. error = " + e.getMessage());
        }
        return value;
    }
}
