package res;

import com.oplus.sos.R;

/**
 * Icons of the earthquake warning notification (R.drawable).
 */
public final class IconRes {
    private IconRes() {
    }

    public static final int smallIcon = R.drawable.ic_earthquake_notification_small;
    public static final int largeIcon = R.drawable.ic_earthquake_notification_large;
}
