package res;

import com.oplus.sos.R;

/**
 * Boolean resources (R.bool), under the names that the code reads.
 */
public final class BoolRes {
    private BoolRes() {
    }

    public static final int sos_status_bar_light_mode = R.bool.sos_status_bar_light_mode;
    public static final int sos_status_bar_light_mode_special = R.bool.sos_status_bar_light_mode_special;
}
