/*
 * Declares a string-keyed config lookup and a single shared instance held in the companion Holder.
 */
package app.config2

interface ConfigAccessor {
    fun getConfig(key: String): String
    companion object Holder {
        lateinit var inst: ConfigAccessor
    }
}
