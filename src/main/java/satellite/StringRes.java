package satellite;

import com.oplus.sos.R;

/**
 * String resources of the app (R.string), under the names that the code reads.
 */
public final class StringRes {
    private StringRes() {
    }

    // main settings screen and start
    public static final int requiredPermissionName = R.string.required_permission_name;
    public static final int head_guide_work_principle = R.string.head_guide_work_principle;
    public static final int head_guide_work_principle_three_presses = R.string.head_guide_work_principle_three_presses;

    // settings screens, dialogs and view models

    // low battery, messages and location sharing

    // utilities

    // platform, work mode and services

    // earthquake warning

}
