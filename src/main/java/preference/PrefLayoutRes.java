package preference;

import com.oplus.sos.R;

/**
 * Layouts of the settings lists (R.layout): preferenceRecyclerview is the list itself.
 */
public final class PrefLayoutRes {
    private PrefLayoutRes() {
    }

    public static final int preferenceRecyclerview = R.layout.preference_recyclerview;
}
