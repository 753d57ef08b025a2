package dimens;

import com.oplus.sos.R;

/**
 * Dimension resources of the app (R.dimen), under the names that the code reads.
 */
public final class DimenRes {
    private DimenRes() {
    }

    // main settings screen and start

    // settings screens, dialogs and view models

    // low battery, messages and location sharing
    public static final int action_bottom_margin = R.dimen.action_bottom_margin;

    // utilities

    // platform, work mode and services
    public static final int collapsed_height = R.dimen.collapsed_height;
    public static final int fade_end_offset = R.dimen.fade_end_offset;
    public static final int fade_range = R.dimen.fade_range;
    public static final int side_margin = R.dimen.side_margin;

    // earthquake warning

    // emergency call and its reports

    // first-aid card

    // background jobs and migration

    // system entry points

    // cloud sync

    // statistics and network

    // satellite
}
