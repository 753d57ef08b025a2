/*
 * Holds sixteen integer values in mutable public static fields, declared in ascending value order
 * from 2131101843 to 2131102436.
 */
package res;

public final class ColorIds {
    public static int color7f060893 = 2131101843;
    public static int color7f0608af = 2131101871;
    public static int color7f0608b3 = 2131101875;
    /**
     * color7f0608b3 through color7f0608b6 hold consecutive values, 2131101875 to 2131101878, each
     * matching the hexadecimal digits of its name.
     */
    public static int color7f0608b4 = 2131101876;
    public static int color7f0608b5 = 2131101877;
    public static int color7f0608b6 = 2131101878;
    public static int color7f060aa6 = 2131102374;
    public static int color7f060aa7 = 2131102375;
    public static int color7f060aa8 = 2131102376;
    public static int color7f060aa9 = 2131102377;
    public static int color7f060aaa = 2131102378;
    public static int color7f060aaf = 2131102383;
    public static int color7f060ac9 = 2131102409;
    public static int color7f060ae0 = 2131102432;
    public static int color7f060ae1 = 2131102433;
    public static int color7f060ae4 = 2131102436;
}
