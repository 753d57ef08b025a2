/*
 * Float range with both ends inclusive. Every empty range, one whose start is past its end, equals
 * every other empty range and hashes to -1, so equals and hashCode agree.
 */
package util.range

private class FloatClosedRange(private val _start: Float, private val _endInclusive: Float) :
    ClosedRange<Float> {

    override fun contains(value: Float): Boolean = value in _start.._endInclusive

    /**
     * The negated <= also makes a NaN bound count as empty, because NaN fails every comparison.
     */
    fun isEmpty(): Boolean = !(_start <= _endInclusive)

    override fun equals(other: Any?): Boolean {
        return other is FloatClosedRange && (isEmpty() && other.isEmpty() ||
                        _start == other._start && _endInclusive == other._endInclusive)
    }

    override fun hashCode(): Int {
        return if (isEmpty()) -1 else 31 * _start.hashCode() + _endInclusive.hashCode()
    }

    override fun toString(): String = "$_start..$_endInclusive"
}
