package earthquakeres;

import com.oplus.sos.R;

/**
 * Layout resources of the natural disaster statement page (R.layout).
 */
public final class HeaderLayoutRes {
    private HeaderLayoutRes() {
    }

    public static final int statementHeader = R.layout.statement_header;
}
