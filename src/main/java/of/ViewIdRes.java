package of;

import com.oplus.sos.R;

/**
 * View ids of the natural disaster statement page (R.id).
 */
public final class ViewIdRes {
    private ViewIdRes() {
    }

    public static final int coordinatorLayout = R.id.coordinator_layout;
    public static final int statementScrollView = R.id.statement_scroll_view;
}
