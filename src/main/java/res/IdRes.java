package res;

import com.oplus.sos.R;

/**
 * View id resources of the app (R.id), under the names that the code reads.
 */
public final class IdRes {
    private IdRes() {
    }

    // main settings screen and start

    // settings screens, dialogs and view models
    public static final int customNavigationBar = R.id.custom_navigation_bar;

    // low battery, messages and location sharing

    // utilities

    // platform, work mode and services
    public static final int gesture_layout_listener = R.id.gesture_layout_listener;
    public static final int gesture_view_size = R.id.gesture_view_size;

    // earthquake warning

    // emergency call and its reports

    // first-aid card
    public static final int firstAidEditFragment = R.id.first_aid_edit_fragment;
    public static final int title = android.R.id.title;
    public static final int inputClearButton = R.id.input_clear_button;

    // background jobs and migration

    // system entry points

    // cloud sync

    // statistics and network

    // satellite
}
