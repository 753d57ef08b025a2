package com.oplus.settingstilelib.application;

/**
 * Stand-in for the vendor settings-tile library's switch controller: a tile with an on/off state
 * that the settings app reads and toggles through {@link SwitchesProvider}.
 */
public abstract class SwitchController extends a_2 {

    /** The settings category the tile is listed under. */
    public static final class Category {
        public final String name;

        public Category(String name) {
            this.name = name;
        }
    }

    public abstract String getSummary(boolean checked);

    public abstract Category getCategory();

    public abstract boolean isChecked();

    /** Returns false when the change could not be made. */
    public abstract boolean onCheckedChanged(boolean checked);
}
