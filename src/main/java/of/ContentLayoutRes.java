package of;

import com.oplus.sos.R;

/**
 * Layout resources of the natural disaster statement page (R.layout).
 */
public final class ContentLayoutRes {
    private ContentLayoutRes() {
    }

    public static final int activityStatement = R.layout.activity_statement;
}
