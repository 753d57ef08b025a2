/*
 * Holds a log tag and a settings item count of one.
 */
package com.oplus.sos.backup;

public class SettingDataComposer {
    public static final String TAG = "SOSHelperAppSettingDataComposer";
    public static final int SOS_SETTING_DATA_COUNT = 1;
}
