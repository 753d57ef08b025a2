/*
 * Companion helpers that both return null; getNull calls findNull and ignores its result.
 */
package app.common

class NullHolder {
    companion object {
        fun findNull(): NullHolder? {
            return null
        }

        fun getNull(): NullHolder? {
            findNull()

            return null
        }
    }
}
