/*
 * Pairs a value with its integer index; equality compares both fields.
 */
package collections

data class IndexedValue<out T>(val index: Int, val value: T)
