package oc;

import com.oplus.sos.R;

/**
 * Drawables of the app (R.drawable), under the names that the code reads.
 */
public final class SosIcons {
    private SosIcons() {
    }

    public static final int logo = R.drawable.logo;
}
