/*
 * Holds thirty-one integer values in public static int fields; without final, callers read them at
 * run time, and an assignment anywhere changes them for all readers.
 */
package res;

public final class LayoutIds {
    /**
     * Declared first but not the smallest: 0x7f0c0134 is 2131493172, while layout7f0c00cb on the
     * next line is 2131493067, the lowest value here.
     */
    public static int layout7f0c0134 = 2131493172;
    public static int layout7f0c00cb = 2131493067;
    public static int layout7f0c00cc = 2131493068;
    public static int layout7f0c00cf = 2131493071;
    public static int layout7f0c00d0 = 2131493072;
    public static int layout7f0c0136 = 2131493174;
    public static int layout7f0c00d2 = 2131493074;
    public static int layout7f0c00d3 = 2131493075;
    public static int layout7f0c00d4 = 2131493076;
    public static int layout7f0c00d5 = 2131493077;
    public static int layout7f0c00d6 = 2131493078;
    public static int layout7f0c00d7 = 2131493079;
    public static int layout7f0c00d8 = 2131493080;
    public static int layout7f0c00d9 = 2131493081;
    public static int layout7f0c0137 = 2131493175;
    public static int layout7f0c0116 = 2131493142;
    public static int layout7f0c0117 = 2131493143;
    public static int layout7f0c0118 = 2131493144;
    /**
     * layout7f0c0116 to layout7f0c0118 are consecutive, but no field holds the next value, so this
     * one is 2131493146, two above 2131493144.
     */
    public static int layout7f0c011a = 2131493146;
    public static int layout7f0c011b = 2131493147;
    public static int layout7f0c011c = 2131493148;
    public static int layout7f0c011d = 2131493149;
    public static int layout7f0c013d = 2131493181;
    public static int layout7f0c0127 = 2131493159;
    public static int layout7f0c0128 = 2131493160;
    public static int layout7f0c0129 = 2131493161;
    public static int layout7f0c012b = 2131493163;
    public static int layout7f0c013e = 2131493182;
    public static int layout7f0c012d = 2131493165;
    public static int layout7f0c0130 = 2131493168;
    /**
     * Last in the list but not the largest; layout7f0c013e at 2131493182 holds the maximum.
     */
    public static int layout7f0c0131 = 2131493169;
}
