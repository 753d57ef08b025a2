package collections

import java.util.AbstractCollection

/**
 * 基于 java.util.AbstractCollection 的集合基类, size 由 [computeSize] 提供.
 *
 * @param E the type of element contained in the collection.
 */
public abstract class BaseCollection<E> protected constructor() : AbstractCollection<E>() {
    /**
     * Returns the size of the collection.
     */
    public abstract fun computeSize(): Int

    /**
     * Recomputed on every read, not cached, so loops that read size call computeSize each time.
     */
    final override val size: Int get() = computeSize()
}
