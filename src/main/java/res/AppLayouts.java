package res;

import com.oplus.sos.R;

/**
 * Layout resources of the earthquake mini and demo screens (R.layout).
 */
public final class AppLayouts {
    private AppLayouts() {
    }

    public static final int activity_earthquake_warning_mini = R.layout.activity_earthquake_warning_mini;
    public static final int fragment_earthquake_warning_demo = R.layout.fragment_earthquake_warning_demo;
}
