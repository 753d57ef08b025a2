package legacytelephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import legacyaddon.AddonApiException;
import legacyaddon.LegacyAddonInitializer;

/**
 * Stand-in for the vendor's legacy compat SDK telephony helper: mobile data state through the
 * platform telephony manager.
 */
public final class LegacyTelephonyHelper {
    private LegacyTelephonyHelper() {
    }

    public static boolean isDataEnabled(Context context) throws AddonApiException {
        return telephony(context).isDataEnabled();
    }

    public static void setDataEnabled(boolean enable) throws AddonApiException {
        telephony(LegacyAddonInitializer.requireContext()).setDataEnabled(enable);
    }

    private static TelephonyManager telephony(Context context) throws AddonApiException {
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        if (telephonyManager == null) {
            throw new AddonApiException("no telephony service");
        }
        return telephonyManager;
    }
}
