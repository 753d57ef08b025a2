package version;

import android.os.Build;

/**
 * Stand-in for the vendor compat library's SDK level checks. The vendor IPC route (Epona) is used
 * from Android R on.
 */
public final class SdkVersion {
    private SdkVersion() {
    }

    public static boolean isPrinodorSupported() {
        return isAtLeastR();
    }

    public static boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isQ() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.Q;
    }

    public static boolean isOOrP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
    }

    public static boolean isLegacyVersion() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }
}
