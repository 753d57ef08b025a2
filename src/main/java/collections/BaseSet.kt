package collections

import java.util.AbstractSet

public abstract class BaseSet<E> protected constructor() : AbstractSet<E>() {
    /**
     * Returns the size of the set.
     */
    public abstract fun computeSize(): Int

    /**
     * Recomputed on every read through computeSize. No value is cached.
     */
    final override val size: Int get() = computeSize()
}
