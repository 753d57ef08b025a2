package com.brivitor.sdk.utils

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper

/**
 * Stand-in for the earthquake SDK's torch signal: the camera flash blinks (on 500 ms, off 500 ms)
 * while the warning asks for it.
 */
class FlashUtils private constructor(context: Context) {
    private val appContext = context.applicationContext ?: context
    private val cameraManager = appContext.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
    private val handler = Handler(Looper.getMainLooper())
    private var blinking = false
    private var torchOn = false

    private val blink = object : Runnable {
        override fun run() {
            if (!blinking) {
                return
            }
            setTorch(!torchOn)
            handler.postDelayed(this, BLINK_INTERVAL_MS)
        }
    }

    /** True when the device has a camera with a flash unit. */
    fun isFlashAvailable(): Boolean {
        if (!appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return false
        }
        return flashCameraId() != null
    }

    /** Starts blinking; does nothing while already blinking. */
    fun play() {
        if (blinking || !isFlashAvailable()) {
            return
        }
        blinking = true
        handler.post(blink)
    }

    /** Stops blinking and turns the torch off. */
    fun close() {
        blinking = false
        handler.removeCallbacks(blink)
        if (torchOn) {
            setTorch(false)
        }
    }

    fun playOrStopFlash(play: Boolean) {
        if (play) play() else close()
    }

    private fun flashCameraId(): String? = try {
        cameraManager?.cameraIdList?.firstOrNull { id ->
            cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
        }
    } catch (e: CameraAccessException) {
        Logger.e("FlashUtils camera not accessible: $e")
        null
    } catch (e: RuntimeException) {
        Logger.e("FlashUtils camera query failed: $e")
        null
    }

    private fun setTorch(on: Boolean) {
        val id = flashCameraId() ?: return
        try {
            cameraManager?.setTorchMode(id, on)
            torchOn = on
        } catch (e: CameraAccessException) {
            Logger.e("FlashUtils setTorchMode failed: $e")
            blinking = false
        } catch (e: RuntimeException) {
            Logger.e("FlashUtils setTorchMode failed: $e")
            blinking = false
        }
    }

    companion object {
        private const val BLINK_INTERVAL_MS = 500L

        @Volatile
        private var instance: FlashUtils? = null

        @JvmStatic
        fun getInstance(context: Context): FlashUtils =
            instance ?: synchronized(this) {
                instance ?: FlashUtils(context).also { instance = it }
            }
    }
}
