/*
 * Logging contract with one method per severity level; each method takes a message, a tag and an
 * optional throwable, and returns a Boolean.
 */
package app.net

interface Logger2 {
    fun verbose(message: String, tag: String, throwable: Throwable?): Boolean

    fun debug(message: String, tag: String, throwable: Throwable?): Boolean

    fun info(message: String, tag: String, throwable: Throwable?): Boolean

    fun warn(message: String, tag: String, throwable: Throwable?): Boolean

    fun error(message: String, tag: String, throwable: Throwable?): Boolean
}
