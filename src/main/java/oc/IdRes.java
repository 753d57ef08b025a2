package oc;

import com.oplus.sos.R;

/**
 * View ids (R.id), under the names that the code reads.
 */
public final class IdRes {
    private IdRes() {
    }

    public static final int divider = R.id.divider;
    public static final int permissionRecyclerView = R.id.permission_recycler_view;
    public static final int subtitleText = R.id.subtitle_text;
    public static final int titleText = R.id.title_text;
}
