/*
 * Minimal range contract that offers only a membership test.
 */
package util.range

public interface ClosedRange<T : Comparable<T>> {
    public operator fun contains(value: T): Boolean
}
