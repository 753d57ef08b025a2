package legacyaddon;

import android.content.Context;

/**
 * Stand-in for the initializer of the vendor's legacy compat SDK: it keeps the application
 * context, through which the legacy stand-ins (settings, telephony, calls, status bar) reach the
 * platform. Before init they fail with AddonApiException.
 */
public final class LegacyAddonInitializer {
    private static volatile Context appContext;

    private LegacyAddonInitializer() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The context given to init. */
    public static Context requireContext() throws AddonApiException {
        Context context = appContext;
        if (context == null) {
            throw new AddonApiException("legacy addon SDK not initialized");
        }
        return context;
    }
}
