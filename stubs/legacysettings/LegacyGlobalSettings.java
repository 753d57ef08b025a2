package legacysettings;

import android.provider.Settings;

import legacyaddon.AddonApiException;
import legacyaddon.LegacyAddonInitializer;

/**
 * Stand-in for the vendor's legacy compat SDK writer of Settings.Global: it writes through the
 * application context given to LegacyAddonInitializer.
 */
public final class LegacyGlobalSettings {
    private LegacyGlobalSettings() {
    }

    public static boolean putInt(String key, int value) throws AddonApiException {
        return Settings.Global.putInt(LegacyAddonInitializer.requireContext().getContentResolver(), key, value);
    }
}
