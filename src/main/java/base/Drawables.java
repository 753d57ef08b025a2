/*
 * Maps the drawable names the detail screen reads onto R.drawable ids; each field copies an id and
 * holds no other logic.
 */
package base;

import com.oplus.sos.R;

/**
 * Drawables of the emergency call detail screen (R.drawable), under the names that the code reads.
 */
public final class Drawables {
    /**
     * Constants only; never instantiated.
     */
    private Drawables() {
    }

    public static final int card_background = R.drawable.card_background;
    public static final int item_background = R.drawable.item_background;
    /**
     * Seven ic_number_ fields: five named kinds plus default and other.
     */
    public static final int ic_number_ambulance = R.drawable.ic_number_ambulance;
    public static final int ic_number_default = R.drawable.ic_number_default;
    public static final int ic_number_fire = R.drawable.ic_number_fire;
    public static final int ic_number_other = R.drawable.ic_number_other;
    public static final int ic_number_police = R.drawable.ic_number_police;
    public static final int ic_number_rescue = R.drawable.ic_number_rescue;
    public static final int ic_number_traffic = R.drawable.ic_number_traffic;
}
