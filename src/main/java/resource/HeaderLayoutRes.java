package resource;

import com.oplus.sos.R;

/**
 * Header layouts of the app's lists (R.layout), under the names that the code reads.
 */
public final class HeaderLayoutRes {
    private HeaderLayoutRes() {
    }

    public static final int about_statement_header = R.layout.about_statement_header;
}
