package satellite;

import com.oplus.sos.R;

/**
 * Menu resources of the app (R.menu), under the names that the code reads.
 */
public final class MenuResources {
    private MenuResources() {
    }

    public static final int edit_panel_menu = R.menu.edit_panel_menu;
    public static final int shareLocation = R.menu.share_location;
    public static final int low_battery_message_menu = R.menu.low_battery_message_menu;

    // first-aid card
    public static final int firstAidEditMenu = R.menu.first_aid_edit_menu;
}
