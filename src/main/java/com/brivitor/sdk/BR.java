/*
 * Integer ids for data binding variable names, numbered alphabetically from 1, with 0 used for the
 * all-variables id _all.
 */
package com.brivitor.sdk;

public class BR {
    public static final int _all = 0;
    public static final int basicCardBackground = 1;
    public static final int cardName = 2;
    public static final int eldeTorBean = 3;
    public static final int hasName = 4;
    public static final int isEyeVisible = 5;
    public static final int isParentChildHierarchy = 6;
    public static final int prefBean = 7;
    public static final int sexAndAge = 8;
}
