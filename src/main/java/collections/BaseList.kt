package collections

import java.util.AbstractList

/**
 * 基于 java.util.AbstractList 的列表基类, size 由 [computeSize] 提供, 删除由 [elementAt] 完成.
 */
abstract class BaseList<E> protected constructor() : AbstractList<E>() {
    /**
     * Returns the size of this collection.
     */
    abstract fun computeSize(): Int

    final override val size: Int get() = computeSize()

    /**
     * Removes the element at the given [index] and returns it.
     */
    abstract fun elementAt(index: Int): E

    /**
     * Final, so Java remove(int) calls also land in elementAt.
     */
    final override fun removeAt(index: Int): E = elementAt(index)
}
