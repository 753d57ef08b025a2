package strings;

import com.oplus.sos.R;

/**
 * String resources of the app (R.string) for the low-battery help message, under the names that
 * the code reads.
 */
public final class PrefStringRes {
    private PrefStringRes() {
    }

    public static final int message_prefix = R.string.message_prefix;
}
