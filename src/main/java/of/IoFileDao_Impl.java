package of;

import com.oplus.sos.R;

/**
 * Plurals resources of the earthquake warning screen (R.plurals).
 */
public final class IoFileDao_Impl {
    private IoFileDao_Impl() {
    }

    public static final int arrivalCountdown = R.plurals.arrival_countdown;
}
