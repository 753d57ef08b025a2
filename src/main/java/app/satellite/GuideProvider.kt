/*
 * Contract for a guide that reports whether it is supported and should show.
 */
package app.satellite

interface GuideProvider {
    fun shouldShow(): Boolean
    fun isSupport(): Boolean
}
