package uikit;

import com.oplus.sos.R;

/**
 * Card dimensions of the emergency call screens (R.dimen), under the names that the code reads.
 */
public final class UiDimens {
    private UiDimens() {
    }

    public static final int card_margin_vertical = R.dimen.card_margin_vertical;
    public static final int card_radius = R.dimen.card_radius;
}
