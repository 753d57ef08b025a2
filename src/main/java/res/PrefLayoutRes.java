package res;

import com.oplus.sos.R;

/**
 * Layout resources of the settings lists (R.layout), under the names that the code reads.
 */
public final class PrefLayoutRes {
    private PrefLayoutRes() {
    }

    public static final int preferenceRecyclerView = R.layout.preference_recycler_view;
}
