package res;

import com.oplus.sos.R;

/**
 * View ids of the earthquake demo screen (R.id).
 */
public final class AppIds {
    private AppIds() {
    }

    public static final int demo_page_indicator = R.id.demo_page_indicator;
    public static final int demo_view_pager = R.id.demo_view_pager;
}
