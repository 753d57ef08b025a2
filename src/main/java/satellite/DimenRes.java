package satellite;

import com.oplus.sos.R;

/**
 * Dimension resources of the app (R.dimen), under the names that the code reads.
 */
public final class DimenRes {
    private DimenRes() {
    }

    // main settings screen and start

    // settings screens, dialogs and view models
    public static final int CORNER_RADIUS = R.dimen.corner_radius;
    public static final int icon_size_large = R.dimen.icon_size_large;
    public static final int margin_normal_large = R.dimen.margin_normal_large;
    public static final int margin_normal_small = R.dimen.margin_normal_small;
    public static final int margin_small_medium = R.dimen.margin_small_medium;
    public static final int listPaddingTop = R.dimen.list_padding_top;

    // low battery, messages and location sharing
    public static final int lowbattery_setting_padding_top = R.dimen.lowbattery_setting_padding_top;
    public static final int input_text_size = R.dimen.input_text_size;

    // utilities

    // platform, work mode and services

    // earthquake warning

    // emergency call and its reports
    public static final int autoCallTitleSpacing = R.dimen.auto_call_title_spacing;
    public static final int cancelButtonMargin = R.dimen.cancel_button_margin;
    public static final int contactNameSpacing = R.dimen.contact_name_spacing;
    public static final int countdownViewSize = R.dimen.countdown_view_size;

    // first-aid card

    // background jobs and migration

    // system entry points

    // cloud sync

    // statistics and network

    // satellite
}
