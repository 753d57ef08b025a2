/*
 * Keeps three integer values in mutable public static fields for run-time lookup.
 */
package res;

public final class AnimIds {
    public static int anim7f0a0002 = 2131361794;
    public static int anim7f0a0046 = 2131361862;
    public static int anim7f0a0052 = 2131361874;
}
