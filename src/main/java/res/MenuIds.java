/*
 * Holds a single integer value, 2131623942, in a mutable public static field.
 */
package res;

public final class MenuIds {
    public static int menu7f0e0006 = 2131623942;
}
