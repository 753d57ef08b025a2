package preferencestyle;

import com.oplus.sos.R;

/**
 * View ids of the preference layouts (R.id), under the names that the code reads.
 */
public final class PreferenceId {
    private PreferenceId() {
    }

    public static final int content_layout = R.id.content_layout;
}
