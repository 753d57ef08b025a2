package addon;

import android.content.Context;

import legacyaddon.LegacyAddonInitializer;

/**
 * Stand-in for the initializer of the vendor's addon SDK (the com.oplus.wrapper APIs). The
 * wrapper stand-ins need no set-up of their own; the context is also handed to the legacy SDK,
 * which the app still uses on builds below the addon API level.
 */
public final class AddonInitializer {
    private AddonInitializer() {
    }

    public static void init(Context context) {
        LegacyAddonInitializer.init(context);
    }
}
