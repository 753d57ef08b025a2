package resource;

import com.oplus.sos.R;

/**
 * View id resources of the app (R.id), under the names that the code reads.
 */
public final class IdRes {
    private IdRes() {
    }

    public static final int statement_content = R.id.statement_content;
    public static final int statement_scroll_view = R.id.statement_scroll_view;
    public static final int statement_title = R.id.statement_title;

    // emergency call and its reports
    public static final int autoCallTitle = R.id.auto_call_title;
    public static final int cancelButton = R.id.cancel_button;
    public static final int contactName = R.id.contact_name;
    public static final int countdownText = R.id.countdown_text;
    public static final int rootLayout = R.id.root_layout;
    public static final int consulateProtectionFragment = R.id.consulate_protection_fragment;
}
