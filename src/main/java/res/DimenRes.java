package res;

import com.oplus.sos.R;

/**
 * Dimension resources of the app (R.dimen), under the names that the code reads.
 */
public final class DimenRes {
    private DimenRes() {
    }

    public static final int navigationBarMinHeight = R.dimen.navigation_bar_min_height;
}
