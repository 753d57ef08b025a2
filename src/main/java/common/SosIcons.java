package common;

import com.oplus.sos.R;

/**
 * Drawables of the app (R.drawable), under the names that the code reads.
 */
public final class SosIcons {
    private SosIcons() {
    }

    // The app's icon, shown beside its rows in the settings search.
    public static final int icon = R.drawable.logo;
}
