/*
 * Holds eight integer values in mutable public static fields, declared in ascending order from
 * 2131231516 to 2131231660.
 */
package res;

public final class RawIds {
    public static int raw7f08031c = 2131231516;
    public static int raw7f080396 = 2131231638;
    public static int raw7f080398 = 2131231640;
    public static int raw7f0803a3 = 2131231651;
    public static int raw7f0803a4 = 2131231652;
    public static int raw7f0803a6 = 2131231654;
    public static int raw7f0803a8 = 2131231656;
    public static int raw7f0803ac = 2131231660;
}
