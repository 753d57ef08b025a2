/*
 * Holds R.array ids as constants for the list settings and the first-aid card; each field carries
 * the same int as the array resource it names.
 */
package satellite;

import com.oplus.sos.R;

/**
 * Array resources of the app (R.array), under the names that the code reads.
 */
public final class ArrayRes {
    private ArrayRes() {
    }

    /**
     * BLOOD_TYPES, RH_TYPES and SEXES name arrays apart from the SAT_FIRSTAID arrays below, so
     * changing one set of labels leaves the other unchanged.
     */
    public static final int BLOOD_TYPES = R.array.blood_types;
    public static final int RH_TYPES = R.array.rh_types;
    public static final int SEXES = R.array.sexes;
    /**
     * The arrays come in entries and values pairs. Where a list shows an entries array and stores
     * its values array, items match by position, so both arrays of a pair need the same length and
     * order.
     */
    public static final int entriesDefault = R.array.entries_default;
    public static final int entriesOs24 = R.array.entries_os24;
    public static final int valuesDefault = R.array.values_default;
    public static final int valuesOs24 = R.array.values_os24;

    // first-aid card
    public static final int SAT_FIRSTAID_SEX_SELECT_OPTIONS = R.array.sex_entries;
    public static final int SAT_FIRSTAID_SEX_SELECT_VALUES = R.array.sex_entry_values;
    public static final int SAT_FIRSTAID_BLOOD_TYPE_OPTIONS_ABO = R.array.blood_type_entries;
    public static final int SAT_FIRSTAID_BLOOD_TYPE_VALUES_ABO = R.array.blood_type_entry_values;
    public static final int SAT_FIRSTAID_BLOOD_TYPE_OPTIONS_RH = R.array.rh_blood_type_entries;
    public static final int SAT_FIRSTAID_BLOOD_TYPE_VALUES_RH = R.array.rh_blood_type_entry_values;
    public static final int SAT_FIRSTAID_BLOOD_TYPE_OPTIONS_WITH_RH = R.array.blood_type_with_rh_entries;
    public static final int SAT_FIRSTAID_BLOOD_TYPE_VALUES_WITH_RH = R.array.blood_type_with_rh_values;
}
