/*
 * Holds the integer view ids of the earthquake warning screen, each a plain R.id reference sorted
 * by field name, for findViewById lookups in its layout. An id finds a view only if the inflated
 * layout declares it; otherwise the lookup returns null.
 */
package of;

import com.oplus.sos.R;

/**
 * View ids of the earthquake warning screen (R.id).
 */
public final class Ids {
    private Ids() {
    }

    /**
     * These are ids generated per build, so compare them only with R.id values of the same build,
     * never with stored numbers.
     */
    public static final int actionFlow = R.id.action_flow;
    public static final int advice = R.id.advice;
    public static final int beeping = R.id.beeping;
    public static final int cardContainer = R.id.card_container;
    public static final int cardFlow = R.id.card_flow;
    public static final int closeHandle = R.id.close_handle;
    public static final int emergencyCall = R.id.emergency_call;
    public static final int epicenter = R.id.epicenter;
    public static final int epicenterDistance = R.id.epicenter_distance;
    public static final int flashSignal = R.id.flash_signal;
    public static final int intensity = R.id.intensity;
    public static final int magnitude = R.id.magnitude;
    public static final int scrollBottomLine = R.id.scroll_bottom_line;
    public static final int scrollView = R.id.scroll_view;
    public static final int searchRefuge = R.id.search_refuge;
    public static final int shockBackground = R.id.shock_background;
    public static final int warningHint = R.id.warning_hint;
    public static final int warningStatus = R.id.warning_status;
    public static final int warningTitle = R.id.warning_title;
}
