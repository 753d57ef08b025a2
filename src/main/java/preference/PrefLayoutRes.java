package preference;

import com.oplus.sos.R;

/**
 * Layouts of the settings lists (R.layout): b is the list itself.
 */
public final class PrefLayoutRes {
    private PrefLayoutRes() {
    }

    public static final int b = R.layout.preference_recyclerview;
}
