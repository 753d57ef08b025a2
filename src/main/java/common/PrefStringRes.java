/*
 * Gives preference screens fixed names for their string resource ids, each constant holding one
 * R.string id. The private constructor keeps the class from being instantiated.
 */
package common;

import com.oplus.sos.R;

/**
 * Preference strings (R.string), under the names that the code reads.
 */
public final class PrefStringRes {
    private PrefStringRes() {
    }

    /**
     * Some constants rename their resource in camel case, such as sosTitle for sos_title, so
     * search by the R name when tracing a string.
     */
    public static final int sosTitle = R.string.sos_title;
    public static final int autoCallTitle = R.string.auto_call_title;
    public static final int head_guide_auto_start = R.string.head_guide_auto_start;
    public static final int head_guide_enter_tips = R.string.head_guide_enter_tips;
    public static final int permission_not_granted_summary = R.string.permission_not_granted_summary;
    public static final int use_power_button_summary = R.string.use_power_button_summary;
    public static final int use_power_button_summary_three_presses = R.string.use_power_button_summary_three_presses;

    // cloud sync
    public static final int cancel = R.string.cancel;
}
