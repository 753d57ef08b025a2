/*
 * Yields values from first toward last in steps of step, and stops after returning last.
 */
package util.range

class IntProgressionIterator(first: Int, last: Int, private val step: Int) : IntIterator() {
    private val finalElement: Int = last
    /**
     * When first is already past last in the step's direction, next starts at finalElement, so the
     * first nextInt throws.
     */
    private var hasNext: Boolean = if (step > 0) first <= last else first >= last
    private var next = if (hasNext) first else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val value = next
        // Iteration ends only when next equals last exactly. For example, first 0, last 6, step 2
        // yields 0, 2, 4, 6.
        if (value == finalElement) {
            if (!hasNext) throw kotlin.NoSuchElementException()
            hasNext = false
        } else {
            next += step
        }
        return value
    }
}
