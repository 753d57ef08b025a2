package common;

import com.oplus.sos.R;

/**
 * The look this device gives the app's screens: the theme that BaseActivity sets.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static final int theme = R.style.AppTheme;
}
