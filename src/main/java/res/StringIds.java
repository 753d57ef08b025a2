/*
 * Holds forty-four integer values in public static int fields. They are not final, so they aren't
 * compile-time constants: a switch can't use them as case labels, and every reader sees any later
 * assignment.
 */
package res;

public final class StringIds {
    /**
     * Adjacent lines don't hold adjacent values: this 2131755578 is followed by string7f100069 at
     * 2131755113, the smallest value in the file.
     */
    public static int string7f10023a = 2131755578;
    public static int string7f100069 = 2131755113;
    public static int string7f10023b = 2131755579;
    public static int string7f100078 = 2131755128;
    public static int string7f10023c = 2131755580;
    public static int string7f100079 = 2131755129;
    public static int string7f10023d = 2131755581;
    public static int string7f10007a = 2131755130;
    public static int string7f10023e = 2131755582;
    public static int string7f10007f = 2131755135;
    public static int string7f10023f = 2131755583;
    public static int string7f100150 = 2131755344;
    public static int string7f100240 = 2131755584;
    public static int string7f100168 = 2131755368;
    public static int string7f100241 = 2131755585;
    public static int string7f1001a6 = 2131755430;
    public static int string7f100242 = 2131755586;
    public static int string7f1001fb = 2131755515;
    public static int string7f100244 = 2131755588;
    public static int string7f1001fc = 2131755516;
    public static int string7f100249 = 2131755593;
    public static int string7f1001fd = 2131755517;
    public static int string7f10024a = 2131755594;
    public static int string7f1001fe = 2131755518;
    public static int string7f10024b = 2131755595;
    public static int string7f100204 = 2131755524;
    public static int string7f10024c = 2131755596;
    public static int string7f100205 = 2131755525;
    public static int string7f10024d = 2131755597;
    public static int string7f100207 = 2131755527;
    public static int string7f10024e = 2131755598;
    public static int string7f100208 = 2131755528;
    public static int string7f10024f = 2131755599;
    public static int string7f100209 = 2131755529;
    /**
     * Largest value in the file: 0x7f10027c is 2131755644.
     */
    public static int string7f10027c = 2131755644;
    public static int string7f10020c = 2131755532;
    /**
     * From here to the end the values rise in order, from 2131755565 to 2131755577, all below
     * string7f10023a declared first.
     */
    public static int string7f10022d = 2131755565;
    public static int string7f10022e = 2131755566;
    public static int string7f10022f = 2131755567;
    public static int string7f100230 = 2131755568;
    public static int string7f100233 = 2131755571;
    public static int string7f100236 = 2131755574;
    public static int string7f100238 = 2131755576;
    /**
     * Ends one below string7f10023a, the first field, so the two ends of the list are numeric
     * neighbours.
     */
    public static int string7f100239 = 2131755577;
}
