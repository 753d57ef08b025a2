/*
 * Maps the names the natural disaster screen reads onto string resource ids, so its code needs no
 * direct reference to R.string. Each field only copies an id; the text itself lives in the
 * resources.
 */
package appres;

import com.oplus.sos.R;

/**
 * String resources of the natural disaster settings screen (R.string).
 */
public final class AppStrings {
    /**
     * A holder of constants only, so it cannot be created.
     */
    private AppStrings() {
    }

    /**
     * Unlike the rest, cancel points at the platform's own string, so its text follows the
     * system's standard label.
     */
    public static final int cancel = android.R.string.cancel;
    public static final int earthquake_application_area = R.string.earthquake_application_area;
    public static final int eq_category_name = R.string.eq_category_name;
    public static final int eq_register_fail = R.string.eq_register_fail;
    public static final int eq_register_update = R.string.eq_register_update;
    /**
     * The statement texts come in pairs, the second of each for the case without a second policy.
     */
    public static final int eq_statement_content_p1_policy = R.string.eq_statement_content_p1_policy;
    public static final int eq_statement_content_p1_policy_without_policy2 = R.string.eq_statement_content_p1_policy_without_policy2;
    public static final int eq_statement_title_message = R.string.eq_statement_title_message;
    public static final int eq_statement_title_message_no_policy2 = R.string.eq_statement_title_message_no_policy2;
    public static final int eq_synchronous_production = R.string.eq_synchronous_production;
    public static final int eq_warning_disable_description = R.string.eq_warning_disable_description;
    public static final int eq_warning_disable_message = R.string.eq_warning_disable_message;
    public static final int eq_warning_flash_description = R.string.eq_warning_flash_description;
    public static final int eq_warning_flash_summary = R.string.eq_warning_flash_summary;
    public static final int eq_warning_summary_desc = R.string.eq_warning_summary_desc;
    public static final int permission_location = R.string.permission_location;
    public static final int sos_disclaimer_disable = R.string.sos_disclaimer_disable;
}
