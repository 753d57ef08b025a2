package satellite;

import com.oplus.sos.R;

/**
 * Layout resources of the app (R.layout), under the names that the code reads.
 */
public final class LayoutRes {
    private LayoutRes() {
    }

    // main settings screen and start
    public static final int activitySosHelperSetting = R.layout.activity_sos_helper_setting;
    public static final int preference_head_guide = R.layout.preference_head_guide;
    public static final int item_head_guide = R.layout.item_head_guide;

    // settings screens, dialogs and view models

    // low battery, messages and location sharing

    // utilities

    // platform, work mode and services

    // earthquake warning

}
