package callback

/**
 * Receives whether the user has agreed to the scene service's data statement.
 */
fun interface StatementStateCallback {
    fun onResult(agree: Boolean)
}
