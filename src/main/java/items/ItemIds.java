package items;

import com.oplus.sos.R;

/**
 * Layouts of the settings homepage's rows that are inflated ahead of time (R.layout): e an information row, f a category, l the title bar, q a switch widget, r a plain row.
 */
public final class ItemIds {
    private ItemIds() {
    }

    public static final int e = R.layout.preference_information_material;
    public static final int f = R.layout.preference_category_material;
    public static final int l = R.layout.abc_screen_toolbar;
    public static final int q = R.layout.preference_widget_switch_compat;
    public static final int r = R.layout.preference_material;
}
