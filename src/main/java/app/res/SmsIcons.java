package app.res;

import com.oplus.sos.R;

/**
 * The icon of the satellite entry on the emergency call screen (R.drawable), under the name that
 * SatellitePrefBean reads.
 */
public final class SmsIcons {
    private SmsIcons() {
    }

    public static final int ICON_RES = R.drawable.icon_res;
}
