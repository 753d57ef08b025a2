/*
 * Maps the statement pages' string resource ids to constant fields, one field per R.string entry
 * under the same name.
 */
package resource;

import com.oplus.sos.R;

/**
 * String resources of the statement pages (R.string), under the names that the code reads.
 */
public final class PrefStringRes {
    private PrefStringRes() {
    }

    /**
     * Package res also has a class named PrefStringRes, which holds different strings; a caller
     * gets whichever one its import names.
     */
    public static final int alarm_assistance_function_description = R.string.alarm_assistance_function_description;
    public static final int alarm_assistance_statement = R.string.alarm_assistance_statement;
    public static final int default_statement = R.string.default_statement;
    public static final int location_share_function_description = R.string.location_share_function_description;
    public static final int location_share_statement = R.string.location_share_statement;
    public static final int about_alarm_assistance = R.string.about_alarm_assistance;
    public static final int about_location_share = R.string.about_location_share;
    public static final int about_natural_disasters = R.string.about_natural_disasters;
    public static final int about_function = R.string.about_function;
}
