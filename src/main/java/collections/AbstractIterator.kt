/*
 * Turns one callback, computeNext, into hasNext/next. Each computeNext run must either pass a
 * value to setNext or call done. The state field records whether a value is waiting, the sequence
 * has ended, or a computation is under way.
 */
package collections

abstract class AbstractIterator<T : Any> : Iterator<T> {
    private var nextValue: T? = null
    private var state = State.NotReady

    override fun hasNext(): Boolean {
        require(state != State.Failed) { "hasNext called when the iterator is in the FAILED state." }
        return when (state) {
            State.Done -> false
            State.Ready -> true
            else -> tryToComputeNext()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun next(): T {
        if (state == State.Ready) {
            state = State.NotReady
            return nextValue as T
        }
        if (state == State.Done || !tryToComputeNext()) throw NoSuchElementException()
        state = State.NotReady
        return nextValue as T
    }

    private fun tryToComputeNext(): Boolean {
        // Setting Failed first means a computeNext that neither sets a value nor calls done leaves
        // Failed behind, so the next hasNext throws.
        state = State.Failed
        computeNext()
        return state == State.Ready
    }

    protected abstract fun computeNext()

    protected fun setNext(value: T) {
        nextValue = value
        state = State.Ready
    }

    protected fun done() {
        state = State.Done
    }

    private enum class State {
        Ready, NotReady, Done, Failed
    }
}
