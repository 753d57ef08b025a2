package com.brivitor.sdk.common

import com.brivitor.sdk.entity.EarthquakeEntity

/**
 * Stand-in for the earthquake SDK's view callback: what QuakeManager tells the app while it
 * processes a warning. The show* calls come synchronously from createWarningView; updateCountdown,
 * the later showStaticView and recordEarthquakePlayEnd come from the SDK's main-thread timer.
 */
interface IView {
    /** The S wave is still to come; curCountdown seconds are left. */
    fun showEarlyWarningView(entity: EarthquakeEntity, opFlowID: Long, isDiffIntensity: Boolean)

    /** The S wave had already arrived when the first warning for the event came in. */
    fun showDeadZoneView(entity: EarthquakeEntity, opFlowID: Long, isDiffIntensity: Boolean)

    /** The S wave has passed: the warning stays as a report of the event. */
    fun showStaticView(entity: EarthquakeEntity, opFlowID: Long, isDiffIntensity: Boolean)

    /** QuakeManager.showSurvey asks for the user's survey on a past event. */
    fun showSurveyView(entity: EarthquakeEntity?)

    /** Seconds left until the S wave, once a second while counting down. */
    fun updateCountdown(countdown: Int)

    /** The voice alert started by playVoice has ended (true) or was stopped early (false). */
    fun recordEarthquakePlayEnd(isPlayed: Boolean)

    /** The intensity here is below the user's threshold: a notification is enough. */
    fun showSlightEarthquakeWarning(entity: EarthquakeEntity, opFlowID: Long)

    /** The phone's place is unknown; the S wave may still be to come. */
    fun showNoLocationWarningView(entity: EarthquakeEntity, opFlowID: Long)

    /** The phone's place is unknown and this is an update of an event already shown. */
    fun showStaticNoLocationWarningView(entity: EarthquakeEntity, opFlowID: Long)

    /** The SDK has taken the message (json) and computed entity; called before any show*. */
    fun onProcessFinish(entity: EarthquakeEntity, json: String)
}
