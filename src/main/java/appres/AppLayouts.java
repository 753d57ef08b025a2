package appres;

import com.oplus.sos.R;

/**
 * The natural disaster settings screen (R.xml preference screen).
 */
public final class AppLayouts {
    private AppLayouts() {
    }

    public static final int settings_natural_disasters = R.xml.settings_natural_disasters;
}
