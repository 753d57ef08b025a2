package earthquakeres;

import com.oplus.sos.R;

/**
 * String resources of the natural disaster statement page (R.string).
 */
public final class PrefStringRes {
    private PrefStringRes() {
    }

    public static final int statementTitle = R.string.statement_title;
}
