package uires;

import com.oplus.sos.R;

/**
 * View ids of the app's screens (R.id), under the names that the code reads.
 */
public final class UiIdRes {
    private UiIdRes() {
    }

    public static final int toolbar = R.id.toolbar;
}
