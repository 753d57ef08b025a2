package uires;

import com.oplus.sos.R;

/**
 * View ids of the app's screens (R.id), under the names that the code reads: n is the toolbar.
 */
public final class UiIdRes {
    private UiIdRes() {
    }

    public static final int n = R.id.toolbar;
}
