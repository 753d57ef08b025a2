/*
 * Callback contract through which a ReadyInfo readiness report is delivered.
 */
package satellite2

interface ReadyListener {
    fun notifyReady(info: ReadyInfo)
}
