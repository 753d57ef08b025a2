package legacyos;

import android.os.UserHandle;

/**
 * Stand-in for the vendor's legacy compat SDK user helper: user ids from the platform.
 */
public final class LegacyUserHelper {
    private LegacyUserHelper() {
    }

    /** The user this process runs as. */
    public static int getCurrentUserId() {
        return UserHandle.myUserId();
    }

    public static int getUserId(UserHandle user) {
        return user.getIdentifier();
    }
}
