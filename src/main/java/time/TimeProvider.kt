package time

/**
 * The track SDK's clock: hands the current time in milliseconds and its kind (0: the phone's
 * clock) to the callback, on the caller's thread.
 */
object TimeProvider {
    const val TYPE_LOCAL = 0

    fun getTime(callback: (Long, Int) -> Unit) {
        callback(System.currentTimeMillis(), TYPE_LOCAL)
    }
}
