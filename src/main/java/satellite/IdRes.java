package satellite;

import com.oplus.sos.R;

/**
 * View id resources of the app (R.id), under the names that the code reads.
 */
public final class IdRes {
    private IdRes() {
    }

    // main settings screen and start
    public static final int mainFragmentContainer = R.id.mainFragmentContainer;
    public static final int head_guide_view_pager = R.id.head_guide_view_pager;
    public static final int head_guide_page_indicator = R.id.head_guide_page_indicator;
    public static final int head_guide_image = R.id.head_guide_image;
    public static final int head_guide_title = R.id.head_guide_title;
    public static final int head_guide_arrow = R.id.head_guide_arrow;

    // settings screens, dialogs and view models

    // low battery, messages and location sharing

    // utilities

    // platform, work mode and services
    public static final int divider = R.id.divider;

    // earthquake warning

}
