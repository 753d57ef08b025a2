/*
 * Holds three integer values in mutable public static fields for other classes to read.
 */
package ids;

public final class ThemeIds {
    public static int theme7f0901aa = 2131296682;
    public static int theme7f090372 = 2131297138;
    public static int theme7f090426 = 2131297318;
}
