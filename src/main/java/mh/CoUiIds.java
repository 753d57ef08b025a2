package mh;

import com.oplus.sos.R;

/**
 * View ids of the user-statement dialog (R.id), under the names that the code reads.
 */
public final class CoUiIds {
    private CoUiIds() {
    }

    public static final int statementText = R.id.statement_text;
}
