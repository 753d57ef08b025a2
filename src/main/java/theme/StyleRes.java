package theme;

import com.oplus.sos.R;

/**
 * Styles (R.style) of the low-battery screens, under the names that the code reads.
 */
public final class StyleRes {
    private StyleRes() {
    }

    public static final int customBottomSheetDialog = R.style.CustomBottomSheetDialog;
}
