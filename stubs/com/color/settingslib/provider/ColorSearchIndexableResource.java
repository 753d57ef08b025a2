package com.color.settingslib.provider;

/**
 * Stand-in for the vendor settings library's searchable-index resource: one preference screen
 * that the system's settings search indexes (its rank, preference XML, fragment class and icon;
 * the vendor library's obfuscated field names).
 */
public class ColorSearchIndexableResource {
    public final int d;
    public final int m;
    public final String className;
    public final int i;

    public ColorSearchIndexableResource(int rank, int xmlResId, String className, int iconResId) {
        this.d = rank;
        this.m = xmlResId;
        this.className = className;
        this.i = iconResId;
    }
}
