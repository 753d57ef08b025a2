package com.brivitor.sdk.utils

import android.content.Context
import android.content.res.Resources
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.brivitor.sdk.R

/**
 * Stand-in for the earthquake SDK's sound player: plays the SDK's raw clips (com.brivitor.sdk.R.raw)
 * one per second on the alarm stream, for the warning voice (QuakeManager.playVoice) and for the
 * demo alarm of the settings screen. A clip missing from the package is skipped silently; the
 * sequence keeps its timing.
 */
class PlaySound private constructor(context: Context) {
    private val appContext = context.applicationContext ?: context
    private val handler = Handler(Looper.getMainLooper())
    private var player: MediaPlayer? = null
    private var sequence: List<Int> = emptyList()
    private var position = 0
    private var onEnd: ((Boolean) -> Unit)? = null

    /** True from the start of a sequence until its last clip has had its second, or stop(). */
    var isPlaying: Boolean = false
        private set

    private val next = object : Runnable {
        override fun run() {
            if (!isPlaying) {
                return
            }
            if (position >= sequence.size) {
                finish(true)
                return
            }
            playClip(sequence[position++])
            handler.postDelayed(this, CLIP_INTERVAL_MS)
        }
    }

    /**
     * The demo alarm: with toneOnly false the spoken countdown from ten to one and the arrival
     * tone, with toneOnly true the warning beep for the same ten seconds.
     */
    fun playDemoCountdownAlarmTone(toneOnly: Boolean) {
        val clips = if (toneOnly) {
            List(DEMO_SECONDS) { R.raw.didi } + R.raw.dingdong
        } else {
            countdownClips(DEMO_SECONDS) + R.raw.dingdong
        }
        play(clips, null)
    }

    /** Plays clips one per second; onEnd gets true when all were played, false on stop(). */
    fun play(clips: List<Int>, onEnd: ((Boolean) -> Unit)?) {
        stop()
        sequence = clips
        position = 0
        this.onEnd = onEnd
        isPlaying = true
        handler.post(next)
    }

    fun stop() {
        if (isPlaying) {
            finish(false)
        }
    }

    private fun finish(completed: Boolean) {
        isPlaying = false
        handler.removeCallbacks(next)
        releasePlayer()
        val callback = onEnd
        onEnd = null
        callback?.invoke(completed)
    }

    private fun playClip(resId: Int) {
        releasePlayer()
        val mediaPlayer = MediaPlayer()
        try {
            val afd = appContext.resources.openRawResourceFd(resId) ?: return
            mediaPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            afd.use { mediaPlayer.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
            mediaPlayer.prepare()
            mediaPlayer.start()
            player = mediaPlayer
        } catch (e: Resources.NotFoundException) {
            Logger.d("PlaySound clip $resId not in the package")
            mediaPlayer.release()
        } catch (e: Exception) {
            Logger.e("PlaySound clip $resId failed: $e")
            mediaPlayer.release()
        }
    }

    private fun releasePlayer() {
        player?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
                Logger.d("PlaySound stop: $e")
            }
            it.release()
        }
        player = null
    }

    companion object {
        private const val CLIP_INTERVAL_MS = 1000L
        private const val DEMO_SECONDS = 10

        private val NUMBER_CLIPS = intArrayOf(
            R.raw.one, R.raw.two, R.raw.three, R.raw.four, R.raw.five,
            R.raw.six, R.raw.seven, R.raw.eight, R.raw.nine, R.raw.ten,
        )

        /**
         * One clip per second for a countdown of seconds: the beep while more than ten are left,
         * then the spoken numbers from ten (or fewer) down to one.
         */
        fun countdownClips(seconds: Int): List<Int> =
            (seconds downTo 1).map { left -> if (left > NUMBER_CLIPS.size) R.raw.di else NUMBER_CLIPS[left - 1] }

        @Volatile
        private var instance: PlaySound? = null

        @JvmStatic
        fun getInstance(context: Context): PlaySound =
            instance ?: synchronized(this) {
                instance ?: PlaySound(context).also { instance = it }
            }
    }
}
