package com.brivitor.sdk.common

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.preference.PreferenceManager
import com.brivitor.sdk.R
import com.brivitor.sdk.entity.EarthquakeEntity
import com.brivitor.sdk.entity.EarthquakeUpload
import com.brivitor.sdk.receiver.AlarmReceiver
import com.brivitor.sdk.receiver.WarningTransferJobService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brivitor.sdk.utils.AudioManagerUtil
import com.brivitor.sdk.utils.CalcCountdown
import com.brivitor.sdk.utils.EarthquakeSDKStatusNumberConstants
import com.brivitor.sdk.utils.LocationUtil
import com.brivitor.sdk.utils.Logger
import com.brivitor.sdk.utils.PlaySound
import com.brivitor.sdk.utils.PreferencesHelper
import com.brivitor.sdk.utils.Utils

/**
 * Stand-in for the earthquake SDK's core. createWarningView takes one pushed event (epicenter,
 * magnitude, depth, start time), computes from the phone's place (latitude/longitude in
 * brivitor_config) the distance, the intensity here and the seconds until the S wave, and tells
 * the app through IView what to show; a main-thread timer then counts down and turns the warning
 * static when the S wave has passed. It returns DEFAULT_RESULT (3) when a view was called, else
 * the EarthquakeSDKStatusNumberConstants code of why not. Each warning's result is queued in
 * uploadJson and sent by WarningTransferJobService to the host given to init.
 */
object QuakeManager {
    private const val KEY_PLATFORM = "platform"
    private const val KEY_WEAK_NOTIFICATION = "pref_key_earthquake_weak_notification"
    private const val KEY_AUTO_TIME = "auto_time"
    private const val MAX_NTP_FAILED_TIMES = 7
    private const val COUNTDOWN_INTERVAL_MS = 1000L

    /** What the phone showed, as uploaded in the result: the IView call made. */
    private const val RESULT_EARLY_WARNING = 0
    private const val RESULT_DEAD_ZONE = 1
    private const val RESULT_STATIC = 2
    private const val RESULT_NO_LOCATION = 3
    private const val RESULT_STATIC_NO_LOCATION = 4
    private const val RESULT_SLIGHT = 5

    private val handler = Handler(Looper.getMainLooper())
    private var appContext: Context? = null

    private var current: EarthquakeEntity? = null
    private var currentView: IView? = null
    private var currentFlowId = 0L
    private var alerted = false

    private val tick = object : Runnable {
        override fun run() {
            val entity = current ?: return
            val view = currentView ?: return
            val countdown = CalcCountdown.countdown(entity.curDistance, entity.depth, entity.startAt, now())
            if (countdown > 0) {
                entity.curCountdown = countdown
                view.updateCountdown(countdown)
                handler.postDelayed(this, COUNTDOWN_INTERVAL_MS)
            } else {
                entity.curCountdown = 0
                view.updateCountdown(0)
                view.showStaticView(entity, currentFlowId, false)
            }
        }
    }

    /** Keeps the platform name and the result-upload host for the SDK's uploads. */
    fun init(context: Context, platform: String, host: String?) {
        appContext = context.applicationContext ?: context
        PreferencesHelper.init(context)
        PreferencesHelper.putString(KEY_PLATFORM, platform)
        PreferencesHelper.putString(Constant.KEY_HOST, host.orEmpty())
    }

    @Suppress("LongParameterList")
    fun createWarningView(
        context: Context,
        type: Int,
        eventId: Long,
        update: Int,
        longitude: Float,
        latitude: Float,
        epicenter: String?,
        depth: Float,
        magnitude: Float,
        startAt: Long,
        updateAt: Long,
        json: String,
        view: IView,
        opFlowID: Long,
        isDistanceChanged: Boolean,
    ): Int {
        appContext = context.applicationContext ?: context
        PreferencesHelper.init(context)
        Logger.i("createWarningView type=$type eventId=$eventId update=$update")
        if (LocationUtil.isLocationNotValid(latitude, longitude) || magnitude.isNaN() || depth.isNaN()) {
            return EarthquakeSDKStatusNumberConstants.INVALID_LONGITUDE_LATITUDE
        }
        if (!isClockTrusted(context)) {
            return EarthquakeSDKStatusNumberConstants.NTP_TIME_MORE_THAN_SEVEN
        }
        val previous = current
        val isSameEvent = previous != null && previous.eventId == eventId
        if (isSameEvent && update <= previous!!.update) {
            return EarthquakeSDKStatusNumberConstants.SAME_EQ_AND_UPDATES
        }
        val now = now()
        val expireSeconds = PreferencesHelper.getInt(Constant.WARNING_EXPIRE_TIME, 0)
            .takeIf { it > 0 } ?: Constant.FIVE_MINUTES
        if ((now - updateAt) / 1000L > expireSeconds) {
            return EarthquakeSDKStatusNumberConstants.DELAY_MORE_THAN_FIVE_MINUTES
        }
        val entity = EarthquakeEntity(
            eventId = eventId,
            update = update,
            epicenter = epicenter.orEmpty(),
            magnitude = magnitude,
            depth = depth,
            longitude = longitude,
            latitude = latitude,
            startAt = startAt,
            updateAt = updateAt,
        )
        val phoneLatitude = PreferencesHelper.getFloat(Constant.KEY_LATITUDE, LocationUtil.DEFAULT_LATITUDE_LONGITUDE)
        val phoneLongitude = PreferencesHelper.getFloat(Constant.KEY_LONGITUDE, LocationUtil.DEFAULT_LATITUDE_LONGITUDE)
        if (LocationUtil.isLocationNotValid(phoneLatitude, phoneLongitude)) {
            start(entity, view, opFlowID, json, type, if (isSameEvent) RESULT_STATIC_NO_LOCATION else RESULT_NO_LOCATION)
            if (isSameEvent) {
                view.showStaticNoLocationWarningView(entity, opFlowID)
            } else {
                view.showNoLocationWarningView(entity, opFlowID)
            }
            return EarthquakeSDKStatusNumberConstants.DEFAULT_RESULT
        }

        val distance = CalcCountdown.distance(phoneLatitude, phoneLongitude, latitude, longitude)
        val intensity = CalcCountdown.getIntensity(magnitude, distance)
        entity.curDistance = distance
        entity.curIntensity = intensity
        entity.intensity = Utils.formateMeihuan(intensity, Constant.INTENSITY_DECIMAL_PLACES)
        entity.curCountdown = CalcCountdown.countdown(distance, depth, startAt, now).coerceAtLeast(0)
        if (intensity <= Constant.INTENSITY_LIMIT) {
            return EarthquakeSDKStatusNumberConstants.ZERO_INTENSITY
        }
        val isDiffIntensity = isSameEvent &&
            (previous!!.intensity != entity.intensity || isDistanceChanged)

        if (isLessThanIntensityThreshold(intensity)) {
            val weakEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_WEAK_NOTIFICATION, true)
            if (!weakEnabled) {
                return EarthquakeSDKStatusNumberConstants.WEAK_INTENSITY_SWITCH_OFF
            }
            start(entity, view, opFlowID, json, type, RESULT_SLIGHT)
            view.showSlightEarthquakeWarning(entity, opFlowID)
            return EarthquakeSDKStatusNumberConstants.DEFAULT_RESULT
        }

        val result = when {
            entity.curCountdown > 0 -> RESULT_EARLY_WARNING
            isSameEvent -> RESULT_STATIC
            else -> RESULT_DEAD_ZONE
        }
        start(entity, view, opFlowID, json, type, result)
        when {
            entity.curCountdown > 0 -> {
                view.showEarlyWarningView(entity, opFlowID, isDiffIntensity)
                handler.postDelayed(tick, COUNTDOWN_INTERVAL_MS)
            }
            isSameEvent -> view.showStaticView(entity, opFlowID, isDiffIntensity)
            else -> view.showDeadZoneView(entity, opFlowID, isDiffIntensity)
        }
        return EarthquakeSDKStatusNumberConstants.DEFAULT_RESULT
    }

    /**
     * The event being warned about now becomes entity; the app gets onProcessFinish first. The
     * result (what the phone showed) is queued for upload, the transfer job sends the queue, and
     * the survey alarm fires when the warning expires.
     */
    private fun start(entity: EarthquakeEntity, view: IView, opFlowID: Long, json: String, type: Int, result: Int) {
        handler.removeCallbacks(tick)
        if (current?.eventId != entity.eventId) {
            alerted = false
        }
        current = entity
        currentView = view
        currentFlowId = opFlowID
        view.onProcessFinish(entity, json)
        val context = appContext ?: return
        queueResult(entity, type, result)
        context.getSystemService(JobScheduler::class.java)?.schedule(
            JobInfo.Builder(Constant.WARNING_INFO_TRANSFER_JOB_ID_BASE, ComponentName(context, WarningTransferJobService::class.java))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build()
        )
        val survey = Intent("com.brivitor.survey").setClass(context, AlarmReceiver::class.java)
            .putExtra("bundle", Bundle().apply { putParcelable("entity", entity) })
        val expireSeconds = PreferencesHelper.getInt(Constant.WARNING_EXPIRE_TIME, 0).takeIf { it > 0 } ?: Constant.FIVE_MINUTES
        context.getSystemService(AlarmManager::class.java)?.set(
            AlarmManager.RTC_WAKEUP, entity.updateAt + expireSeconds * 1000L,
            PendingIntent.getBroadcast(context, entity.eventId.toInt(), survey, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        )
    }

    /** Adds the result of the event to the upload queue (uploadJson), replacing an older one. */
    private fun queueResult(entity: EarthquakeEntity, type: Int, result: Int) {
        val listType = object : TypeToken<MutableList<EarthquakeUpload>>() {}.type
        val queue = Gson().fromJson<MutableList<EarthquakeUpload>?>(PreferencesHelper.getString(Constant.KEY_UPLOAD_JSON, ""), listType)
            ?: mutableListOf()
        val upload = EarthquakeUpload().apply {
            this.type = type
            eventId = entity.eventId
            latitude = entity.latitude
            longitude = entity.longitude
            intensity = entity.curIntensity
            countdown = entity.curCountdown
            distance = entity.curDistance
            this.result = result
            trigger = entity.update
            delay = ((now() - entity.updateAt) / 1000L).toInt().coerceAtLeast(0)
        }
        queue.remove(upload)
        queue.add(upload)
        PreferencesHelper.putString(Constant.KEY_UPLOAD_JSON, Gson().toJson(queue))
    }

    /** Below the user's threshold (intensity_threshold in brivitor_config, default 2.0). */
    fun isLessThanIntensityThreshold(intensity: Float?): Boolean {
        if (intensity == null) {
            return false
        }
        val threshold = PreferencesHelper.getFloat(
            Constant.PREF_KEY_INTENSITY_THRESHOLD, Constant.DEFAULT_INTENSITY_THRESHOLD
        )
        return intensity < threshold
    }

    /** Intensity of the event being warned about at the phone's place; null when unknown. */
    fun getCurIntensity(): Float? = current?.curIntensity

    /** True once the voice alert of the current event has been played. */
    fun isAlerted(): Boolean = alerted

    /**
     * Speaks the countdown of the current event on the alarm stream (a beep each second, the
     * numbers from ten down, the arrival tone), at the volume for its intensity when no headset is
     * on. The view hears recordEarthquakePlayEnd when it ends.
     */
    fun playVoice(context: Context) {
        val entity = current ?: return
        alerted = true
        if (!AudioManagerUtil.hasConnectHeadset(context)) {
            entity.curIntensity?.let { setCurrentVolume(Utils.configVolumeWithoutHeadset(it)) }
        }
        val countdown = CalcCountdown.countdown(entity.curDistance, entity.depth, entity.startAt, now())
        val clips = if (countdown > 0) PlaySound.countdownClips(countdown) + R.raw.dingdong else listOf(R.raw.wu)
        val view = currentView
        PlaySound.getInstance(context).play(clips) { played -> view?.recordEarthquakePlayEnd(played) }
    }

    fun closeVoice(context: Context) {
        PlaySound.getInstance(context).stop()
    }

    /** Sets the alarm stream to volume (as computed for the speaker); a negative volume is ignored. */
    fun setCurrentVolume(volume: Int) {
        if (volume < 0) {
            return
        }
        AudioManagerUtil.setAdjustVolume(volume)
    }

    /** The survey of a past event (sent by AlarmReceiver) is handed to the view. */
    fun showSurvey(entity: EarthquakeEntity?) {
        currentView?.showSurveyView(entity)
    }

    /** The clock, corrected by the NTP offset while automatic time is off. */
    private fun now(): Long {
        val clock = System.currentTimeMillis()
        val context = appContext ?: return clock
        return if (Settings.System.getInt(context.contentResolver, KEY_AUTO_TIME, 1) == 0) {
            clock + PreferencesHelper.getLong(Constant.KEY_NTP_SYNC_TIME_OFFSET, 0L)
        } else {
            clock
        }
    }

    /** With automatic time off, the clock is trusted only while NTP sync has not failed too often. */
    private fun isClockTrusted(context: Context): Boolean {
        if (Settings.System.getInt(context.contentResolver, KEY_AUTO_TIME, 1) != 0) {
            return true
        }
        return PreferencesHelper.getInt(Constant.KEY_NTP_SYNC_FAILED_TIMES, 0) <= MAX_NTP_FAILED_TIMES
    }
}
