package of;

import com.oplus.sos.R;

/**
 * Style resources of the earthquake warning screen (R.style).
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static final int countdownTextAppearance = R.style.countdown_text_appearance;
}
