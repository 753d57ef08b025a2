package callback

/**
 * Interface for error callback.
 */
interface ErrorCallback {
    /**
     * Receives the failure that ended the callback flow.
     */
    fun onError(throwable: Throwable)
}
