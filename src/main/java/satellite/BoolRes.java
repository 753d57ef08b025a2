package satellite;

import com.oplus.sos.R;

/**
 * Boolean resources (R.bool), under the names that the code reads.
 */
public final class BoolRes {
    private BoolRes() {
    }

    public static final int light_navigation_bar = R.bool.light_navigation_bar;
}
