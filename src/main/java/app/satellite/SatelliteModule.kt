/*
 * Contract for a settings entry: setup, visibility, opening settings and its resource IDs.
 */
package app.satellite

import android.content.Context

interface SatelliteModule {
    fun init()

    fun isEnabled(): Boolean

    fun isShow(): Boolean

    fun openSettings(context: Context)

    fun getTitleRes(): Int

    fun getSummaryRes(): Int

    fun getIconRes(): Int
}
