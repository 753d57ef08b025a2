/*
 * Holds the string resource ids of the earthquake warning statement dialog as int constants, each
 * equal to its R.string entry; the private constructor keeps the class from being instantiated.
 */
package statementres;

import com.oplus.sos.R;

/**
 * String resources of the earthquake warning statement dialog (R.string).
 */
public final class PrefStringRes {
    private PrefStringRes() {
    }

    public static final int alerter_function_statement_title = R.string.alerter_function_statement_title;
    public static final int eq_base_statement_title = R.string.eq_base_statement_title;
    public static final int eq_policy_3_info_sharing = R.string.eq_policy_3_info_sharing;
    public static final int eq_statement_content_p1_policy1_sos = R.string.eq_statement_content_p1_policy1_sos;
    public static final int eq_statement_disclaimer_policy2 = R.string.eq_statement_disclaimer_policy2;
}
