/*
 * Contract for a report configuration: mode, enabled state, count, readiness, level,
 * initialisation.
 */
package app.location

import android.content.Context

interface SosReportConfig {
    fun getMode(): Int

    fun isEnabled(): Boolean

    fun init(context: Context?)

    fun getCount(): Int

    fun isReady(): Boolean

    fun getLevel(): Int
}
