package of;

import com.oplus.sos.R;

/**
 * The natural disaster settings screen as the settings search indexes it (R.xml).
 */
public final class GlobalSettings {
    private GlobalSettings() {
    }

    public static final int NATURAL_DISASTERS_XML = R.xml.settings_natural_disasters;
}
