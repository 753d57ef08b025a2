/*
 * Integer predicates for status-code ranges and a last-digit check.
 */
package app.wire

fun Int.isAtLeast200(): Boolean {
    return (this >= 200)
}

/**
 * Covers 101 through 199; 100 and 200 both return false.
 */
fun Int.isAtLeast101And200(): Boolean {
    return (this >= 101 && this < 200)
}

/**
 * Kotlin's remainder keeps the sign, so -11 gives -1 and returns false.
 */
fun Int.endsWithOne(): Boolean {
    return (this % 10 == 1)
}
