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
    public static final int S = R.id.auto_call_input_view;
    public static final int contactDelete = R.id.contact_delete;
    public static final int contactName = R.id.contact_name;
    public static final int contactNumber = R.id.contact_number;
    public static final int emergencyCallSettingFragment = R.id.emergency_call_setting_fragment;
    public static final int hint = R.id.hint;
    public static final int hint_text = R.id.hint_text;
    public static final int message_text = R.id.message_text;
    public static final int negative_button = R.id.negative_button;
    public static final int numberPicker = R.id.number_picker;
    public static final int positive_button = R.id.positive_button;
    public static final int supportRangeContent = R.id.support_range_content;
    public static final int supportRangeScrollView = R.id.support_range_scroll_view;
    public static final int title_text = R.id.title_text;

    // low battery, messages and location sharing

    // utilities

    // platform, work mode and services
    public static final int divider = R.id.divider;

    // earthquake warning

}
