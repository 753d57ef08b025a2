/*
 * Pages through earthquake alarm samples in a ViewPager2 and, on toggle(), runs a demo that counts
 * down, vibrates and plays an alarm tone. The activity-scoped StatusViewModel holds the play
 * state. Toggle, page changes, onStop, focus changes and the countdown's end all write to visible,
 * and its observer copies the value back into isPlaying. startPlaying posts a ten-second countdown
 * on the main-thread handler, vibrates, plays the tone for the current page and requests audio
 * focus. stopPlay undoes each of these and can stop the tone after a delay. Statistics events are
 * sent on entering a page and on starting play.
 */
package com.oplus.earthquake.ui

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.viewpager2.widget.ViewPager2
import app.earthquake.viewmodel.StatusViewModel
import com.garberex.appcompat.indicator.COUIPageIndicator
import com.brivitor.sdk.utils.PlaySound
import com.brivitor.sdk.utils.VibrateUtil
import com.oplus.earthquake.EarthquakeInit
import com.oplus.sos.utils.LogUtil
import res.AppIds
import res.AppLayouts
import res.AppStrings
import satellite.AppContextHolder
import sos.statistics.SosStatistics

class EarthquakeWarningDemoFragment : Fragment() {

    companion object {
    }

    /**
     * Index of the selected page. Page 0 plays the tone with false and any other page with true,
     * and the index also picks the statistics option.
     */
    private var currentPage = 0
    /**
     * Set only by the observer on viewModel.visible, so it follows whatever value was last set
     * there.
     */
    private var isPlaying = false
    /**
     * The countdown step that reposts itself through this field; stopPlay removes it if it is
     * pending and then clears it.
     */
    private var countdownRunnable: Runnable? = null
    private var viewPager: ViewPager2? = null
    private var pageIndicator: COUIPageIndicator? = null

    private var adapter: EarthquakeDemoAdapter? = null
    private val viewModel by createViewModelLazy(StatusViewModel::class,
        { requireActivity().viewModelStore },
        factoryProducer = { requireActivity().defaultViewModelProviderFactory }
    )

    /**
     * Main-looper handler, so countdown ticks and delayed stops run on the UI thread, where
     * LiveData setValue may be called.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val stopRunnable = Runnable {
        stopAlarmTone()
    }

    /**
     * Taken from the holder's context when the fragment is constructed, so it does not depend on
     * the fragment being attached.
     */
    private val audioManager: AudioManager =
        AppContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private val focusListener by lazy {
        createFocusListener()
    }

    /**
     * Built on first use. The same request object is passed to requestAudioFocus and
     * abandonAudioFocusRequest, and the builder attaches focusListener.
     */
    private val focusRequest by lazy {
        createFocusRequest()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null if there is no context; onViewCreated and toggle then skip all adapter work.
        adapter = context?.let { EarthquakeDemoAdapter(it) }
        PlaySound.getInstance(EarthquakeInit.getApplicationContext())
        // The activity is the lifecycle owner, so this observer lives as long as the activity, not
        // the fragment's view.
        viewModel.visible.observe(requireActivity()) { playing -> isPlaying = playing }
        // currentPage is still 0 here, so this reports entering the first page.
        reportEvent(false, currentPage)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(AppLayouts.fragment_earthquake_warning_demo, container, false)
    }

    override fun onStop() {
        super.onStop()
        stopPlay()
        // Clears the shared state so the demo shows as idle when the fragment returns.
        viewModel.visible.setValue(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewPager = view.findViewById(AppIds.demo_view_pager)
        pageIndicator = view.findViewById(AppIds.demo_page_indicator)
        adapter?.let {
            viewPager?.setAdapter(it)
            pageIndicator?.setDotsCount(it.itemCount)
        }
        initListeners()
    }

    private fun initListeners() {
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                LogUtil.logDebug("EQWaring_ EarthquakeWarningDemoFragment onPageScrollStateChanged,state=$state")
                pageIndicator?.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                LogUtil.logDebug("EQWaring_ EarthquakeWarningDemoFragment onPageScrolled,position=$position,positionOffset=$positionOffset,positionOffsetPixels=$positionOffsetPixels")
                pageIndicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                LogUtil.logDebug("EQWaring_ EarthquakeWarningDemoFragment onPageSelected,position=$position")
                pageIndicator?.onPageSelected(position)

                // Swiping away during play stops the demo, so a tone from one page does not run on
                // another.
                if (isPlaying) {
                    stopPlay()
                    viewModel.visible.setValue(false)
                }
                currentPage = position
                reportEvent(false, currentPage)
            }
        })

        pageIndicator?.setOnDotClickListener {
            viewPager?.setCurrentItem(it)
        }
    }

    /**
     * 埋点
     */
    private fun reportEvent(isPlaying: Boolean, currentPage: Int) {
        val event: String
        val option: String
        if (isPlaying) {
            option = "play_alarm"
            event = "click_item"
        } else {
            // Page 0 sends "1" and any other page sends "2"; for example, page 3 sends "2".
            option = if (currentPage == 0) "1" else "2"
            event = "enter_page"
        }
        SosStatistics.trackEvent(requireContext(), "1021", event, option)
    }

    @SuppressLint("StringFormatMatches")
    private fun startCountdown() {
        try {
            // The first step is posted with no delay and shows 10. Each later step runs a second
            // after the last and shows one less. When the display reaches 0, the tone stops after
            // 900 ms. That makes eleven updates over about ten seconds.
            var sec = 10
            countdownRunnable = Runnable {
                viewModel.text.setValue(getString(AppStrings.demo_countdown_format, sec))
                if (sec == 0) {
                    stopPlay(900)
                    viewModel.visible.setValue(false)
                } else {
                    sec--
                    handler.postDelayed(countdownRunnable!!, 1000)
                }
            }
            countdownRunnable?.let {
                handler.postDelayed(it, 0)
            }

        } catch (e: Exception) {
            // Logs the class, line and method of the first stack frame with the message.
            val element: StackTraceElement = e.stackTrace[0]
            val lineNumber = element.lineNumber
            val methodName = element.methodName
            val message = "line:" + lineNumber + " " + methodName + " " + e.message
            LogUtil.logErrorTagged(element.className, message)
        }
    }

    /**
     * 开始播放
     */
    private fun startPlaying() {
        LogUtil.logDebug("EQWaring_ EarthquakeWarningDemoFragment startPlaying")

        // Cancels a pending delayed stop from an earlier stopPlay, so it cannot cut off the new
        // tone.
        handler.removeCallbacks(stopRunnable)
        reportEvent(true, currentPage)
        startCountdown()

        VibrateUtil.vibrate()
        if (currentPage == 0) {
            PlaySound.getInstance(EarthquakeInit.getApplicationContext()).playDemoCountdownAlarmTone(false)
        } else {
            PlaySound.getInstance(EarthquakeInit.getApplicationContext()).playDemoCountdownAlarmTone(true)
        }

        audioManager.requestAudioFocus(focusRequest)
    }

    /**
     * Defaults to an immediate stop. The countdown's end passes 900 ms.
     */
    private fun stopPlay(delayTime: Long=0) {
        LogUtil.logDebug("EQWaring_ EarthquakeWarningDemoFragment stopPlay")

        viewModel.text.setValue(getString(AppStrings.demo_stop_text))
        countdownRunnable?.let {
            // The field is cleared only when the step is still pending.
            if (handler.hasCallbacks(it)) {
                handler.removeCallbacks(it)
                countdownRunnable = null
            }
        }

        VibrateUtil.cancelVibrate()
        // A tone stop is scheduled only if PlaySound reports a tone playing. Even with zero delay,
        // the stop runs through the handler.
        if (PlaySound.getInstance(EarthquakeInit.getApplicationContext()).isPlaying) {
            delayStop(delayTime)
        }

        audioManager.abandonAudioFocusRequest(focusRequest)
    }

    private fun createFocusListener(): AudioManager.OnAudioFocusChangeListener {
        return AudioManager.OnAudioFocusChangeListener {
            LogUtil.logDebug("EQWaring_ EarthquakeWarningDemoFragment focusChange=$it,mIsPlaying=$isPlaying")
            // Any focus change stops playback if it is on, and always sets visible to false.
            if (isPlaying) {
                stopPlay()
            }
            viewModel.visible.setValue(false)
        }
    }

    private fun createFocusRequest(): AudioFocusRequest {
        return AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                setOnAudioFocusChangeListener(focusListener)
            }.build()
    }

    fun toggle() {
        // Does nothing when the adapter is null or has no pages. Otherwise it flips play based on
        // isPlaying and stores the new state in visible.
        if ((adapter?.itemCount ?: 0) > 0) {
            viewModel.visible.setValue(if (isPlaying) {
                stopPlay()
                false
            } else {
                startPlaying()
                true
            })
        }
    }

    private fun stopAlarmTone() {
        PlaySound.getInstance(EarthquakeInit.getApplicationContext()).stop()
    }

    private fun delayStop(delayTime: Long) {
        LogUtil.logDebug("EQWaring_ EarthquakeWarningDemoFragment delayTime = $delayTime")
        // Removing before posting keeps one pending stop at most, and the latest delay wins.
        handler.removeCallbacks(stopRunnable)
        handler.postDelayed(stopRunnable, delayTime)
    }
}
