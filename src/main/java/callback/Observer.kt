package callback

/**
 *
 * Simple observer interface base on **callback**.
 */
interface Observer<T> : (T) -> Unit, ErrorCallback
