package satellite;

import com.oplus.sos.R;

/**
 * Plural string resources of the app (R.plurals), under the names that the code reads.
 */
public final class PluralRes {
    private PluralRes() {
    }

    public static final int max_emergency_contacts = R.plurals.max_emergency_contacts;
    public static final int mainEntryContactsCount = R.plurals.main_entry_contacts_count;
}
