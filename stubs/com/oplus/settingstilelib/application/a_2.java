package com.oplus.settingstilelib.application;

/**
 * Stand-in for the vendor settings-tile library's base controller (obfuscated name): one tile
 * entry of the app, known to the settings app by its key.
 */
public abstract class a_2 {
    public abstract String getKey();
}
