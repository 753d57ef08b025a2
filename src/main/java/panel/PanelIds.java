package panel;

import com.oplus.sos.R;

/**
 * View ids of the bottom panel (R.id), under the names that the code reads.
 */
public final class PanelIds {
    private PanelIds() {
    }

    public static final int bottomBar = R.id.bottomBar;
}
