package items;

import com.oplus.sos.R;

/**
 * Layouts of the settings homepage's rows that are inflated ahead of time (R.layout): preferenceInformationMaterial an information row, preferenceCategoryMaterial a category, abcScreenToolbar the title bar, preferenceWidgetSwitchCompat a switch widget, preferenceMaterial a plain row.
 */
public final class ItemIds {
    private ItemIds() {
    }

    public static final int preferenceInformationMaterial = R.layout.preference_information_material;
    public static final int preferenceCategoryMaterial = R.layout.preference_category_material;
    public static final int abcScreenToolbar = R.layout.abc_screen_toolbar;
    public static final int preferenceWidgetSwitchCompat = R.layout.preference_widget_switch_compat;
    public static final int preferenceMaterial = R.layout.preference_material;
}
