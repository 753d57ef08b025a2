package util.range

/**
 * Stands in for the Kotlin standard library's IntProgression (kotlin.ranges), whose constructor is
 * internal to the library, so the range copy in util/range cannot extend it: the ints from first
 * by step, up to last, the last one that the steps reach within endInclusive.
 */
open class IntProgression(start: Int, endInclusive: Int, val step: Int) : Iterable<Int> {
    val first: Int = start

    val last: Int = when {
        step > 0 && start < endInclusive ->
            endInclusive - Math.floorMod(Math.floorMod(endInclusive, step) - Math.floorMod(start, step), step)
        step < 0 && start > endInclusive ->
            endInclusive + Math.floorMod(Math.floorMod(start, -step) - Math.floorMod(endInclusive, -step), -step)
        else -> endInclusive
    }

    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)
}
