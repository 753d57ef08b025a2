package w8;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the vendor's app-platform service (the basic-service mode of the system), which the
 * app asks whether it may run with its full features and which it leaves when the user confirms.
 * This host has no such mode: the platform answers 0 (available), and leaving it closes the
 * activity that asked.
 */
public final class PlatformService {
    /** The platform is available; any other code means it is not. */
    public static final int AVAILABLE = 0;

    private static final PlatformService INSTANCE = new PlatformService();

    private PlatformService() {
    }

    public static PlatformService getInstance() {
        return INSTANCE;
    }

    public int checkAvailability(Context context) {
        return AVAILABLE;
    }

    public void exit(Activity activity) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
