package legacycall;

import android.content.Intent;

import legacyaddon.AddonApiException;
import legacyaddon.LegacyAddonInitializer;

/**
 * Stand-in for the vendor's legacy compat SDK sender of privileged call intents: the intent is
 * started as a new task from the application context.
 */
public final class LegacyPrivilegedIntentSender {
    private LegacyPrivilegedIntentSender() {
    }

    public static void send(Intent intent) throws AddonApiException {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LegacyAddonInitializer.requireContext().startActivity(intent);
    }
}
