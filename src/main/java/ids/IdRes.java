package ids;

import com.oplus.sos.R;

/**
 * View ids (R.id), under the names that the code reads.
 */
public final class IdRes {
    private IdRes() {
    }

    public static final int header_view = R.id.header_view;
}
