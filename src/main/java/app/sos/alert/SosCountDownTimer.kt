/*
 * Counts down on an AppCompatActivity's screen, reporting each tick to an optional listener and
 * vibrating when SOSUtils allows, then finishing the activity shortly after zero. The constructor
 * registers lifecycle callbacks on that activity, and these drive the timer. It starts after
 * creation, holds a wake lock while started, blocks screenshots while resumed, and cancels on
 * destruction. The instance must therefore be built before the activity's post-create callback
 * fires, or start is never called.
 */
package app.sos.alert

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.PowerManager
import android.os.Vibrator
import androidx.appcompat.app.AppCompatActivity
import com.oplus.sos.utils.ScreenStateUtil
import com.oplus.sos.utils.SOSUtils
import com.oplus.sos.utils.StatusBarUtil
import com.oplus.sos.utils.ThreadExceptionHandler
import com.oplus.sos.utils.WakeLockUtils

open class SosCountDownTimer(
    private val activity: AppCompatActivity,
    millisInFuture: Int,
    countDownInterval: Long,
) : CountDownTimer(millisInFuture.toLong(), countDownInterval) {
    private var wakeLock: PowerManager.WakeLock? = null
    private var vibrator: Vibrator? = null
    private var tickListener: ((millis: Int) -> Unit)? = null

    init {
        activity.registerActivityLifecycleCallbacks(
            object : ActivityLifecycleAdapter() {
                // The vibrator is set before start, so the first tick can already vibrate.
                override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
                    // 沉浸式状态栏
                    StatusBarUtil.applyImmersiveStatusBar(activity)
                    // initVibrator
                    vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
                    // 沉浸式
                    StatusBarUtil.applyImmersiveStatusBar(activity)

                    // 开启倒计时器
                    start()
                }

                override fun onActivityResumed(activity: Activity) {
                    // 不允许截屏
                    ScreenStateUtil.setScreenshotEnabled(activity, false)
                }

                override fun onActivityPaused(activity: Activity) {
                    // 允许截屏
                    ScreenStateUtil.setScreenshotEnabled(activity, true)
                }

                override fun onActivityStarted(activity: Activity) {
                    // The lock taken here is released in onActivityStopped; a later start replaces
                    // the stored reference.
                    wakeLock = WakeLockUtils.acquireWakeLock(activity)
                }

                override fun onActivityStopped(activity: Activity) {
                    WakeLockUtils.releaseWakeLock(wakeLock)
                }

                override fun onActivityDestroyed(activity: Activity) {
                    cancel()
                }

            }
        )
    }

    private fun vibrate() {
        vibrator?.vibrate(100)
    }

    fun setListener(listener: (millisUntilFinished: Int) -> Unit) {
        tickListener = listener
    }

    private fun finishActivity() {
        // Skips finish when the activity is already finishing or destroyed, as can happen during
        // the 300 ms delay.
        if (activity.isFinishing.not() && activity.isDestroyed.not()) {
            activity.finish()
        }
    }

    override fun onFinish() {
        // CountDownTimer ends with onFinish rather than a tick at zero, so the listener is given 0
        // here.
        tickListener?.invoke(0)
        ThreadExceptionHandler.mainHandler.postDelayed(
            {
                finishActivity()
            },
            300,
        )
    }

    override fun onTick(millisUntilFinished: Long) {
        // Narrowed to Int, matching the Int millisInFuture the constructor accepts.
        tickListener?.invoke(millisUntilFinished.toInt())
        if (SOSUtils.requireVibrate(activity)) {
            vibrate()
        }
    }

    companion object

}
