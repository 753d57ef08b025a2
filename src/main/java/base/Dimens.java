package base;

import com.oplus.sos.R;

/**
 * Dimensions of the emergency call detail screen (R.dimen), under the names that the code reads.
 */
public final class Dimens {
    private Dimens() {
    }

    public static final int card_margin_horizontal = R.dimen.card_margin_horizontal;
}
