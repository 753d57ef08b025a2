package callback

/**
 * The subscriber may be null, so implementations handle its absence.
 */
interface Subscribable<T> {

    /**
     * Subscribe the observer.
     *
     * @param subscriber The new observer.
     */
    fun subscribe(subscriber: ((T) -> Unit)?)

}
