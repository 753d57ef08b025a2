package uiresources;

import com.oplus.sos.R;

/**
 * View ids of the vendor preference layouts (R.id), under the names that the code reads.
 */
public final class ResIds {
    private ResIds() {
    }

    public static final int footer = R.id.footer;
}
