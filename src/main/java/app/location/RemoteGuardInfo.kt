/*
 * Pairs a user id with a mutable binding flag, compared by value.
 */
package app.location

data class RemoteGuardInfo(
    val userId: String,
    var isBinding: Boolean
)
