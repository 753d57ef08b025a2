/*
 * Holds twelve integer values in mutable public static fields, declared in ascending order.
 */
package res;

public final class DrawableIds {
    public static int drawable7f020009 = 2130837513;
    public static int drawable7f02000a = 2130837514;
    public static int drawable7f02000b = 2130837515;
    public static int drawable7f02000c = 2130837516;
    public static int drawable7f020017 = 2130837527;
    public static int drawable7f020018 = 2130837528;
    public static int drawable7f020019 = 2130837529;
    public static int drawable7f02001a = 2130837530;
    /**
     * A consecutive run breaks here: no field holds 2130837531, the value between drawable7f02001a
     * at 2130837530 and this 2130837532.
     */
    public static int drawable7f02001c = 2130837532;
    public static int drawable7f02001d = 2130837533;
    public static int drawable7f02001e = 2130837534;
    public static int drawable7f02001f = 2130837535;
}
