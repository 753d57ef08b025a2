/*
 * Starts and stops a repeating vibration on a Vibrator fetched from the application context on
 * first use. The pattern waits 0 ms, vibrates for 500 ms and pauses for 1500 ms, and repeat index
 * 0 loops it from the start until cancelVibrate is called.
 */
package com.brivitor.sdk.utils

import android.content.Context
import android.os.Vibrator
import satellite.AppContextHolder

object VibrateUtil {

    private const val TAG = "VibrateUtil"

    private val mVibrator =
        AppContextHolder.getAppContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    /**
     * 循环长震
     */
    fun vibrate() {
        Logger.i("VibrateUtil vibrate")
        val pattern = longArrayOf(0, 500, 1500, 0)
        mVibrator.vibrate(pattern, 0)
    }

    /**
     * 取消震动
     */
    fun cancelVibrate() {
        Logger.i("VibrateUtil cancelVibrate")
        mVibrator.cancel()
    }
}
