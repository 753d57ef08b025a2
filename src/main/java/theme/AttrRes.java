package theme;

import com.oplus.sos.R;

/**
 * Theme attribute resources of the app (R.attr), under the names that the code reads.
 */
public final class AttrRes {
    private AttrRes() {
    }

    // main settings screen and start

    // settings screens, dialogs and view models
    public static final int TITLE_ACTIVE = R.attr.colorPrimary;
    public static final int TITLE_NORMAL = android.R.attr.textColorPrimary;

    // low battery, messages and location sharing
    /** The panel background: the theme's window background colour. */
    public static final int panelBackgroundTint = android.R.attr.colorBackground;

    // utilities

    // platform, work mode and services
    public static final int couiColorPrimary = R.attr.coui_color_primary;

    // earthquake warning

    // emergency call and its reports
    public static final int positiveButtonColor = R.attr.colorPrimary;

    // first-aid card

    // background jobs and migration

    // system entry points

    // cloud sync

    // statistics and network

    // satellite
}
