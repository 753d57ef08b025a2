package uires;

import com.oplus.sos.R;

/**
 * Shared drawable resources of the app (R.drawable), under the names that the code reads.
 */
public final class CommonDrawableRes {
    private CommonDrawableRes() {
    }

    public static final int add_contact_background_disabled = R.drawable.add_contact_background_disabled;
}
