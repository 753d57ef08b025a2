/*
 * Declares a lookup that returns an untyped, possibly null value for a string key.
 */
package app.config2

interface OldDataProvider {
    fun getOldData(key: String): Any?
}
